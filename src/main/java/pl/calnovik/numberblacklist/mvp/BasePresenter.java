package pl.calnovik.numberblacklist.mvp;

/**
 * Base interface for generic Presenters
 */
public interface BasePresenter {
}
