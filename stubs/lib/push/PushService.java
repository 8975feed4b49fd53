// Stand-in for the push SDK (not served here): init keeps the settings; no push server is here.
package lib.push;

import android.content.Context;

public class PushService {
    public static Builder settings;

    public enum DisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public DisplayOption displayOption;
        public boolean autoUnsubscribe;

        public Builder setDisplayOption(DisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder setAutoUnsubscribe(boolean autoUnsubscribe) {
            this.autoUnsubscribe = autoUnsubscribe;
            return this;
        }

        public void init() {
            settings = this;
        }
    }
}
