/*
 * Runnable that lets checkUpdate run UpdateChecker.fetchUpdateInfo on a new thread, off the
 * caller's thread.
 */
package com.garnolia.biz;

class CheckUpdateTask implements Runnable
{

    public void run()
    {
        checker.fetchUpdateInfo();
    }

    CheckUpdateTask(UpdateChecker checker)
    {
        super();
        this.checker = checker;
    }

    final UpdateChecker checker;
}
