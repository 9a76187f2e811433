package pl.calnovik.numberblacklist.mvp;

/**
 * This interface specifies methods for generic View
 */

public interface BaseView<T> {

    /**
     * Each view receives its presenter this way; presenters call it from their constructors.
     */
    void setPresenter(T presenter);
}
