// Stand-in for the app store billing (payment of VIP and gold), written from its callers. It takes
// no payment: every purchase answers unpaid unless a test has called setPaid(true).
package stubs.billing;

import android.util.Log;

public class Billing {

    private static volatile boolean paid;

    /** Tries to buy product; true when paid. */
    public static boolean pay(String product) {
        Log.i("Billing", "pay " + product + " -> " + (paid ? "paid" : "unpaid"));
        return paid;
    }

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }
}
