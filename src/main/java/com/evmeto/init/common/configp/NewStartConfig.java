package com.evmeto.init.common.configp;

/**
 * One value read out of a start-config response: keys is the path of JSON keys down to the value
 * inside the response registered under apiKey; ConfigInitPTask parses the text found there and
 * hands the result over.
 */
public abstract class NewStartConfig<T> {

    /**
     * JSON keys from the top of the response down to the value, e.g. {"home", "banner"}.
     */
    public String[] keys;

    /**
     * The response this value is read from.
     */
    public String apiKey;

    /**
     * Turns the text found at keys into the model.
     */
    public abstract T parse(String data);

    public abstract void onConfigLoaded(T data);

    /**
     * The path could not be followed; msg tells at which level.
     */
    public abstract void onInitFailed(String msg);
}
