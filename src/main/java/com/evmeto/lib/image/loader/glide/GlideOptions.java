package com.evmeto.lib.image.loader.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The RequestOptions type that GlideRequests stores as its default options. It adds nothing to
 * RequestOptions; copies made by clone() keep this type.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
