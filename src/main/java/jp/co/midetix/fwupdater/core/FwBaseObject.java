/*
 * Base for the updater's helpers. It holds the context and the owning AndFwUpdater and forwards
 * thread hops, completion reports and notifications to that owner. setOwner must run before any
 * other method. After dispose clears both fields, each forwarding call would throw
 * NullPointerException.
 */
package jp.co.midetix.fwupdater.core;

import android.content.Context;

public abstract class FwBaseObject {

    protected Context context;
    protected AndFwUpdater owner;

    protected void setContext(Context context) {
        this.context = context;
    }

    protected void setOwner(AndFwUpdater owner) {
        this.owner = owner;
    }

    protected void runOnMainThread(Runnable runnable) {
        this.owner.runOnMainThread(runnable);
    }
    
    protected void runOnWorkerThread(Runnable runnable) {
        this.owner.runOnWorkerThread(runnable);
    }

    /**
     * Each report goes straight to the owner on the calling thread, and the owner moves the work
     * to its main or worker thread.
     */
    protected void endCheckNewFw(String version) {
        this.owner.endCheckNewFw(version);
    }

    protected void endDownLoadFw(byte[] bytes) {
        this.owner.endDownLoadFw(bytes);
    }

    protected void endUpdateFw() {
        this.owner.endUpdateFw();
    }

    protected void didDetectError(int code) {
        this.owner.didDetectError(code);
    }
    
    protected void notify(int state) {
        this.owner.notifyState(state);
    }

    protected void notify(int state, String param) {
        this.owner.notifyState(state, param);
    }

    protected void notify(int state, int param) {
        this.owner.notifyState(state, param);
    }

    protected void notify(int state, double param) {
        this.owner.notifyState(state, param);
    }

    protected void notify(AndFwUpdater.Param param) {
        this.owner.notifyParam(param);
    }

    protected void dispose() {
        this.context = null;
        this.owner = null;
    }
}
