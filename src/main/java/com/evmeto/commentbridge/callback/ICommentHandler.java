/*
 * Contract for showing and hiding a comment component.
 */
package com.evmeto.commentbridge.callback;

public interface ICommentHandler {

    public void show();

    public void hide();

}
