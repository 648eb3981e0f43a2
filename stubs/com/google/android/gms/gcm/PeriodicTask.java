// Stand-in for play-services-gcm's PeriodicTask (not served by the registry): a task for a
// GcmTaskService, run every period seconds. The alarm-based GcmNetworkManager stand-in keeps the
// persisted, network, update and charging settings but cannot honour them.
package com.google.android.gms.gcm;

public class PeriodicTask {

    final Class<? extends GcmTaskService> service;
    final String tag;
    final long period;

    private PeriodicTask(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        period = builder.period;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;
        private long period;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setPeriod(long seconds) {
            this.period = seconds;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setRequiredNetwork(int network) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
