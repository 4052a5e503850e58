/*
 * Immutable Wire protobuf message with int32 tags 1 to 3 (ver, op, seq) and a bytes tag 4 (body).
 * Builder collects values and builds the message, and newBuilder copies a message back into one.
 * ProtoAdapter_BaseProto drives encoding through sizeOf and writeTo and decoding through readFrom.
 * Unknown tags met while reading are kept and written back out unchanged, so a round trip does not
 * lose them.
 */
package com.evmeto.sdk.ws.tribe;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class BaseProto extends Message<BaseProto, BaseProto.Builder> {
    public static final ProtoAdapter<BaseProto> ADAPTER = new ProtoAdapter_BaseProto();

    private static final long serialVersionUID = 0L;

    /**
     * Proto defaults for the four fields; the constructors do not substitute them, so an absent
     * field stays null.
     */
    public static final Integer DEFAULT_VER = 0;

    public static final Integer DEFAULT_OP = 0;

    public static final Integer DEFAULT_SEQ = 0;

    public static final ByteString DEFAULT_BODY = ByteString.EMPTY;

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
     * Builds a message that has no unknown fields.
     */
    public BaseProto(Integer ver, Integer op, Integer seq, ByteString body) {
        this(ver, op, seq, body, ByteString.EMPTY);
    }

    public BaseProto(Integer ver, Integer op, Integer seq, ByteString body, ByteString unknownFields) {
        // The adapter and unknown fields stored by Message are what encoding, equals and hashCode
        // read later.
        super(ADAPTER, unknownFields);
        this.ver = ver;
        this.op = op;
        this.seq = seq;
        this.body = body;
    }

    /**
     * Copies all four fields plus the unknown fields, so building it right away gives an equal
     * message; clearedCopy relies on this copy.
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
        // Unknown fields take part in equality, so two messages with the same four values but
        // different unknown bytes are not equal; Internal.equals treats two nulls as equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(ver, o.ver)
                && Internal.equals(op, o.op)
                && Internal.equals(seq, o.seq)
                && Internal.equals(body, o.body);
    }

    @Override
    public int hashCode() {
        // The hash is cached in Wire's inherited hashCode field, which is valid because every
        // field is final; 0 means not yet computed, so a hash that really works out to 0 is
        // recomputed on each call.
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
        // Each present field is appended with a leading ", " and null fields are skipped.
        if (ver != null) builder.append(", ver=").append(ver);
        if (op != null) builder.append(", op=").append(op);
        if (seq != null) builder.append(", seq=").append(seq);
        if (body != null) builder.append(", body=").append(body);
        // Swaps the first ", " for the class prefix: ver=1 and op=2 give ", ver=1, op=2", then
        // "BaseProto{ver=1, op=2}"; with every field null the builder is empty, replace clamps to
        // length 0, and the result is "BaseProto{}".
        return builder.replace(0, 2, "BaseProto{").append('}').toString();
    }

    /**
     * Mutable builder whose setters accept null and return this for chaining.
     */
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

        public BaseProto buildProto() {
            // buildUnknownFields returns whatever was passed to addUnknownFields, for example by
            // readFrom or newBuilder.
            return new BaseProto(ver, op, seq, body, super.buildUnknownFields());
        }

        @Override
        public BaseProto build() {
            return buildProto();
        }

    }

    private static final class ProtoAdapter_BaseProto extends ProtoAdapter<BaseProto> {
        public ProtoAdapter_BaseProto() {
            // LENGTH_DELIMITED because a nested message is written as a length prefix followed by
            // its bytes.
            super(FieldEncoding.LENGTH_DELIMITED, BaseProto.class);
        }

        @Override
        public int encodedSize(BaseProto value) {
            return sizeOf(value);
        }

        @Override
        public void encode(ProtoWriter writer, BaseProto value) throws IOException {
            writeTo(writer, value);
        }

        @Override
        public BaseProto redact(BaseProto value) {
            return clearedCopy(value);
        }

        @Override
        public BaseProto decode(ProtoReader reader) throws IOException {
            return readFrom(reader);
        }

        public int sizeOf(BaseProto other) {
            // Must add up to exactly the bytes writeTo emits, because Wire uses it for length
            // prefixes; for example ver=1 alone costs one tag byte plus one varint byte, 2 bytes,
            // while a null field costs nothing.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, other.ver)
                    + ProtoAdapter.INT32.encodedSizeWithTag(2, other.op)
                    + ProtoAdapter.INT32.encodedSizeWithTag(3, other.seq)
                    + ProtoAdapter.BYTES.encodedSizeWithTag(4, other.body)
                    + other.unknownFields().size();
        }

        public void writeTo(ProtoWriter writer, BaseProto other) throws IOException {
            // Fields are written in tag order; encodeWithTag writes nothing for a null value.
            ProtoAdapter.INT32.encodeWithTag(writer, 1, other.ver);
            ProtoAdapter.INT32.encodeWithTag(writer, 2, other.op);
            ProtoAdapter.INT32.encodeWithTag(writer, 3, other.seq);
            ProtoAdapter.BYTES.encodeWithTag(writer, 4, other.body);
            // Raw unknown bytes go last, keeping fields from a newer schema intact on re-encode.
            writer.writeBytes(other.unknownFields());
        }

        public BaseProto readFrom(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // The token pairs with endMessageAndGetUnknownFields below and must be passed back
            // unchanged.
            long token = reader.beginMessage();
            // -1 marks the end of the message
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    // If a tag repeats, the later value overwrites the earlier one in the builder.
                    case 1: builder.setVer(ProtoAdapter.INT32.decode(reader)); break;
                    case 2: builder.setOp(ProtoAdapter.INT32.decode(reader)); break;
                    case 3: builder.setSeq(ProtoAdapter.INT32.decode(reader)); break;
                    case 4: builder.setBody(ProtoAdapter.BYTES.decode(reader)); break;
                    default: {
                        // unknown tag, kept as an unknown field
                        reader.readUnknownField(tag);
                    }
                }
            }
            builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            return builder.buildProto();
        }

        public BaseProto clearedCopy(BaseProto other) {
            // Redaction here only drops unknown fields; ver, op, seq and body are copied
            // unchanged.
            Builder builder = other.newBuilder();
            builder.clearUnknownFields();
            return builder.buildProto();
        }
    }
}
