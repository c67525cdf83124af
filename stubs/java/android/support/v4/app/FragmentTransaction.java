// Stand-in for the Android support library's FragmentTransaction: hands on to a framework transaction of hosts.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment.host());
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment.host(), tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment.host(), tag);
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        transaction.hide(fragment.host());
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        transaction.show(fragment.host());
        return this;
    }

    /** Tween animations (R.anim); the host plays them (see Fragment.Host.onCreateAnimator). */
    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    /** Runs later on the main thread, or at once through FragmentManager.executePendingTransactions. */
    public int commit() {
        return transaction.commit();
    }
}
