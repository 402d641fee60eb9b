/*
 * Declares four player callbacks: clickBackTiny, clickBack, complete and error.
 */
package cn.jzvd;

public interface JZEventListener {

    void clickBackTiny();

    void clickBack();

    void complete();

    void error();
}
