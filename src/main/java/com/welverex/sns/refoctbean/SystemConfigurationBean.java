package com.welverex.sns.refoctbean;

/**
 * The server configuration loaded after login: upload store, earn-money page and, when there is
 * one, the upgrade offer.
 */
public class SystemConfigurationBean {
    private String oss_endpoint;
    private String oss_bucket;
    private String earn_money_url;
    private UpgradeBean upgrade;

    public String getOss_endpoint() {
        return oss_endpoint;
    }

    public String getOss_bucket() {
        return oss_bucket;
    }

    public String getEarn_money_url() {
        return earn_money_url;
    }

    public UpgradeBean getUpgrade() {
        return upgrade;
    }

    public static class UpgradeBean {
        private String version;
        private String url;
        private String content;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }
    }
}
