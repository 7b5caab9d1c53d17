/*
 * Presenter contract: attachView binds a view and detachView releases it.
 */
package fenvolor.com.captionplus.mvp

interface BaseMvpPresenter<V: BaseMvpView> {



    fun attachView(view: V)
    fun detachView()

}
