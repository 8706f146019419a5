/*
 * Stand-in for Bmob's FindListener: its type argument names the class (table) that a query reads.
 */
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> {
    public abstract void onSuccess(List<T> list);

    public abstract void onError(int code, String msg);
}
