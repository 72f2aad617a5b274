/*
 * Names the four toolbar layouts that ActionBarHandler switches between, each paired with an
 * index.
 */
package hu.drabezo.kreszteszt.controller;

public enum ActionBarType {
    MenuWithLogo(0),
    MenuWithTitleAndBack(1),
    BackWithTitleAndTimer(2),
    BackWithTitle(3);

    private int value;

    ActionBarType(int value) {
        this.value = value;
    }
}
