/*
 * Shows a screen once per key. check reads the key's boolean flag from the "cn.config_shared"
 * store. If the flag is not set and the key is one of three known values, it opens the matching
 * screen through UITrance and saves the flag as true, so later calls do nothing. Any other key
 * opens nothing and sets no flag.
 */
package cn.zenvomex.taokezhushou.app.ui;

import android.app.Activity;

import cn.zenvomex.taokezhushou.app.common.TempInfo;
import cn.zenvomex.taokezhushou.app.common.UITrance;

public class ACheckTs {

    private Activity activity;
    private String key;

    public ACheckTs(Activity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    public void check() {
        boolean flag = TempInfo.getBoolean(activity, "cn.config_shared",
                key);
        if (!flag) {
            if ("publishts".equals(key)) {
                UITrance.trancePublishTsActivity(activity);
                TempInfo.save(activity, "cn.config_shared", key, true);
            } else if ("enlistts".equals(key)) {
                UITrance.tranceEnlistTsActivity(activity);
                TempInfo.save(activity, "cn.config_shared", key, true);
            }
            else if ("enlist_activity".equals(key)) {
                UITrance.tranceMessageTsActivity(activity);
                TempInfo.save(activity, "cn.config_shared", key, true);
            }
        }
    }

}
