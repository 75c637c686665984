package com.fenmemex.ra.commons.util.io;

import java.nio.ByteBuffer;

/**
 * Static helpers only; the class is abstract so it is not instantiated.
 */
public abstract class BufferUtils {
    /**
     * Extract a byte[] from the given ByteBuffer.
     * @param buffer the given ByteBuffer.
     * @return the byte[] <code>result</code> should satisfy next conditions:
     * <code>
     *     buffer.get(result) <=> buffer.get()
     *     buffer.arrayOffset() == 0
     * </code>
     */
    public static byte[] getBytes(ByteBuffer buffer) {
        byte[] content;
        // Unless its backing array holds exactly its remaining bytes (a direct or read-only buffer
        // has none to reach), the remaining bytes are copied out, which advances its position.
        if (!buffer.hasArray() || buffer.arrayOffset() != 0 || buffer.remaining() != buffer.array().length) {
            content = new byte[buffer.remaining()];
            buffer.get(content);
        } else {
            // Returns the backing array, which holds just these bytes, and shares it with the
            // buffer rather than copying.
            content = buffer.array();
        }
        return content;
    }
}
