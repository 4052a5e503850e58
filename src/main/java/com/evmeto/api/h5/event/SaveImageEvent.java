package com.evmeto.api.h5.event;

/**
 * The result of saving an image a page asked for (Command.setSaveImg).
 */
public class SaveImageEvent {

    public final String img;

    public final int type;

    public final boolean success;

    public SaveImageEvent(String img, int type, boolean success) {
        this.img = img;
        this.type = type;
        this.success = success;
    }
}
