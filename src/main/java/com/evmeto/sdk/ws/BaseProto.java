/*
 * Defines the envelope each WebSocket packet travels in: a version, an op code naming the payload
 * kind, a seq number pairing requests with replies, and the encoded payload as raw bytes. The
 * nested adapter writes the four fields in tag order and reads them back by tag, keeping
 * unrecognized tags as unknown fields so they survive a decode and re-encode. WsMessageManager
 * builds instances through Builder when sending and decodes incoming frames with ADAPTER.
 */
package com.evmeto.sdk.ws;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

final class BaseProto extends Message<BaseProto, BaseProto.Builder> {

    /**
     * Shared codec, used by Message.encode() and by WsMessageManager.dispatchMessage to parse
     * received frames.
     */
    public static final ProtoAdapter<BaseProto> ADAPTER = new ProtoAdapter_BaseProto();

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_VER = 0;

    public static final Integer DEFAULT_OP = 0;

    public static final Integer DEFAULT_SEQ = 0;

    public static final ByteString DEFAULT_BODY = ByteString.EMPTY;

    /**
     * Tag numbers 1 to 4 are each field's wire identity; the peer must use the same numbers, so
     * renumbering breaks compatibility.
     */
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            tag = 1
    )
    public final Integer ver;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            tag = 2
    )
    public final Integer op;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            tag = 3
    )
    public final Integer seq;

    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#BYTES",
            tag = 4
    )
    public final ByteString body;

    /**
     * Creates a message with no unknown fields, as a freshly built outgoing packet has.
     */
    public BaseProto(Integer ver, Integer op, Integer seq, ByteString body) {
        this(ver, op, seq, body, ByteString.EMPTY);
    }

    public BaseProto(Integer ver, Integer op, Integer seq, ByteString body, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.ver = ver;
        this.op = op;
        this.seq = seq;
        this.body = body;
    }

    /**
     * Unknown fields are copied too, so building from this builder reproduces an equal message.
     */
    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.ver = ver;
        builder.op = op;
        builder.seq = seq;
        builder.body = body;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof BaseProto)) return false;
        BaseProto o = (BaseProto) other;
        // Unknown fields take part in equality, so two packets with identical known fields but
        // different extra tags are unequal; Internal.equals treats two nulls as equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(ver, o.ver)
                && Internal.equals(op, o.op)
                && Internal.equals(seq, o.seq)
                && Internal.equals(body, o.body);
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, where 0 means not yet computed; a
        // hash that really is 0 is recomputed on each call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (ver != null ? ver.hashCode() : 0);
            result = result * 37 + (op != null ? op.hashCode() : 0);
            result = result * 37 + (seq != null ? seq.hashCode() : 0);
            result = result * 37 + (body != null ? body.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (ver != null) builder.append(", ver=").append(ver);
        if (op != null) builder.append(", op=").append(op);
        if (seq != null) builder.append(", seq=").append(seq);
        if (body != null) builder.append(", body=").append(body);
        // Each non-null field appended ", name=value", so replacing the first two characters turns
        // the leading separator into the prefix: ver=1 and op=5 give BaseProto{ver=1, op=5}; with
        // every field null the result is BaseProto{}.
        return builder.replace(0, 2, "BaseProto{").append('}').toString();
    }

    private static final class ProtoAdapter_BaseProto extends ProtoAdapter<BaseProto> {
        public ProtoAdapter_BaseProto() {
            super(FieldEncoding.LENGTH_DELIMITED, BaseProto.class);
        }

        @Override
        public int encodedSize(BaseProto value) {
            // Wire's encodedSizeWithTag counts 0 for a null value, so unset fields add nothing;
            // the sum must match exactly what encode writes.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.ver)
                    + ProtoAdapter.INT32.encodedSizeWithTag(2, value.op)
                    + ProtoAdapter.INT32.encodedSizeWithTag(3, value.seq)
                    + ProtoAdapter.BYTES.encodedSizeWithTag(4, value.body)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, BaseProto value) throws IOException {
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.ver);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, value.op);
            ProtoAdapter.INT32.encodeWithTag(writer, 3, value.seq);
            ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.body);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public BaseProto decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message; a tag seen twice keeps its last value
            // because the setter overwrites.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.setVer(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.setOp(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 3:
                        builder.setSeq(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 4:
                        builder.setBody(ProtoAdapter.BYTES.decode(reader));
                        break;
                    default:
                        reader.readUnknownField(tag);
                }
            }
            // Collects the bytes of every tag skipped by readUnknownField, so they are kept in the
            // built message.
            builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            return builder.buildProto();
        }

        @Override
        public BaseProto redact(BaseProto value) {
            Builder builder = value.newBuilder();
            // No field is marked redacted, so only unknown fields are dropped while ver, op, seq
            // and body stay.
            builder.clearUnknownFields();
            return builder.buildProto();
        }
    }

    public static final class Builder extends Message.Builder<BaseProto, Builder> {

        public Integer ver;

        public Integer op;

        public Integer seq;

        public ByteString body;

        public Builder() {
        }

        public Builder setVer(Integer ver) {
            this.ver = ver;
            return this;
        }

        public Builder setOp(Integer op) {
            this.op = op;
            return this;
        }

        public Builder setSeq(Integer seq) {
            this.seq = seq;
            return this;
        }

        public Builder setBody(ByteString body) {
            this.body = body;
            return this;
        }

        /**
         * No field is required, so any of the four may be null in the result.
         */
        public BaseProto buildProto() {
            return new BaseProto(ver, op, seq, body, super.buildUnknownFields());
        }

        @Override
        public BaseProto build() {
            return buildProto();
        }
    }
}
