/*
 * Keeps the attached view in a nullable field that attachView sets and detachView clears.
 */
package fenvolor.com.captionplus.mvp

open class BaseMvpPresenterImpl<V : BaseMvpView> : BaseMvpPresenter<V> {

    var mView: V ? = null
        /**
         * Only subclasses can replace the view directly.
         */
        protected set

    override fun attachView(view: V) {
        this.mView = view
    }

    override fun detachView() {
        mView = null
    }

    fun isViewAttached(): Boolean {
        return mView != null
    }

    fun getMvpView(): V {
        // Throws if no view is attached, so check isViewAttached first.
        return mView!!
    }



    fun checkViewAttached() {
        // Fails with a descriptive exception rather than a bare null error.
        if (!isViewAttached()) throw MvpViewNotAttachedException()
    }

    class MvpViewNotAttachedException :
        RuntimeException("Please call Presenter.attachView(MvpView) before requesting data to the Presenter")

}
