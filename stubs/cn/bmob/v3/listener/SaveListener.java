/*
 * Stand-in for Bmob's SaveListener: told once the call has ended.
 */
package cn.bmob.v3.listener;

public abstract class SaveListener {
    public abstract void onSuccess();

    public abstract void onFailure(int code, String msg);
}
