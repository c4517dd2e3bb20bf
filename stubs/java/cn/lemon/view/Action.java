// Stand-in for the RefreshRecyclerView library's Action callback (not served): the work run on a pull to
// refresh or when the list reaches its end.
package cn.lemon.view;

public interface Action {
    void onAction();
}
