// Stand-in for the afinal library's AjaxCallBack (not served): request callbacks, all run on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    /** count: total bytes (-1 if unknown), current: bytes so far */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo: the HTTP status, or 0 when no response came */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
