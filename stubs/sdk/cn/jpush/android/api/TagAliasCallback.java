// Stand-in for JPush's TagAliasCallback: no push service here; the stand-in JPushInterface calls it back with 0 (done).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
