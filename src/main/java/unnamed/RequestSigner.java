/*
 * Packs payloads into fixed 256-byte encrypted blocks and assembles them, with an MD5 digest, into
 * a request. initialize must run first, because it creates the SecureRandom and MessageDigest that
 * encryptPayload and md5 use. buildRequest splits a payload into 255-byte chunks and encrypts each
 * without a checksum.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class RequestSigner {
	public final ViewEnvironment component;
	public final Object digestLock = new Object();
	public MessageDigest digest;
	public boolean initialized = false;
	public SecureRandom random;

	public RequestSigner(ViewEnvironment component) {
		this.component = component;
	}

	public final void initialize() {
		if (!isInitialized()) {
			SecureRandom secureRandom = new SecureRandom();
			synchronized (this) {
				TraceSection section = this.component.traceSection(202);
				try {
					section.begin();
					this.random = secureRandom;
					// If MD5 is unavailable, the error is recorded and initialized stays false, so
					// a later call tries again. Any other throwable is recorded and rethrown.
					this.digest = MessageDigest.getInstance("MD5");
					this.initialized = true;
				} catch (NoSuchAlgorithmException e) {
					section.recordError(e);
				} catch (Throwable th) {
					section.recordError(th);
					throw th;
				} finally {
					section.end();
				}
			}
		}
	}

	public final synchronized boolean isInitialized() {
		return this.initialized;
	}

	public final byte[] encryptPayload(byte[] payload, String forKey, boolean useChecksum) {
		// A block is one length byte plus data padded to 255 bytes, or to 239 with a checksum, so
		// the 16-byte MD5 brings it back to 256. Example: a 100-byte payload without a checksum
		// becomes the byte 100, the payload, then 155 random bytes.
		int length = useChecksum ? 239 : 255;
		int length2 = payload.length;
		Checks.checkArgument(length2 <= length);
		ByteBuffer buffer = ByteBuffer.allocate(length + 1).put((byte) length2);
		if (length2 < length) {
			int i = length - length2;
			byte[] padding = new byte[i];
			this.random.nextBytes(padding);
			byte[] copyOf = Arrays.copyOf(payload, length2 + i);
			System.arraycopy(padding, 0, copyOf, length2, i);
			payload = copyOf;
		}
		payload = buffer.put(payload).array();
		if (useChecksum) {
			payload = ByteBuffer.allocate(256).put(md5(payload)).put(payload).array();
		}
		byte[] output = new byte[256];
		ResultCallback[] callbacks = (ResultCallback[]) new StepTable(1).entries;
		// Runs twelve steps from the step table, each given the packed block and the output array,
		// so the table must hold at least twelve entries.
		for (int i = 0; i < 12; i++) {
			callbacks[i].accept(payload, output);
		}
		if (!SharedHelpers.isNullOrEmpty(forKey)) {
			// Only the first 32 characters of the key are used, encoded as UTF-8.
			if (forKey.length() > 32) {
				forKey = forKey.substring(0, 32);
			}
			byte[] bytes = forKey.getBytes(StandardCharsets.UTF_8);
			Rc4State rc4State = new Rc4State(bytes);

			// RC4 keystream XORed over the output block
			int i2 = 0;
			int i3 = 0;
			for (int n = 0; n < 256; n++) {
				byte[] state = (byte[]) rc4State.state;
				i2 = (i2 + 1) & 255;
				byte b = state[i2];
				// Masking with 255 keeps indices in range, even though the state bytes are signed
				// and can add negative values.
				i3 = (i3 + b) & 255;
				state[i2] = state[i3];
				state[i3] = b;
				byte b2 = output[n];
				output[n] = (byte) (state[(state[i2] + b) & 255] ^ b2);
			}
		}
		return output;
	}

	public final byte[] md5(byte[] payload) {
		byte[] result;
		synchronized (this.digestLock) {
			// The lock makes threads take turns on the single shared MessageDigest, so one call's
			// reset, update and digest steps never mix with another's.
			this.digest.reset();
			this.digest.update(payload);
			result = this.digest.digest();
		}
		return result;
	}

	public final RequestBuilderHolder buildRequest(String forKey, byte[] payload) {
		RequestBuilderHolder builder = RequestBuilder.newBuilder();
		byte[] md5 = md5(payload);
		LiteralByteSequence empty = ByteSequence.EMPTY;
		LiteralByteSequence digestBytes = ByteSequence.copyFrom(md5, 0, md5.length);
		builder.ensureMutable();
		((RequestBuilder) builder.instance).setDigest(digestBytes);
		List arrayList = new ArrayList();
		int length = payload.length;
		// The chunk count is ((length - 1) / 255) + 1. For example, 600 bytes give three chunks of
		// 255, 255 and 90 bytes. An empty payload gives one empty chunk, because -1 / 255 is 0 in
		// Java.
		for (int i = 0; i < ((length - 1) / 255) + 1; i++) {
			int i2 = i * 255;
			int i3 = i2 + 255;
			if (length > i3) {
				length = i3;
			}
			arrayList.add(Arrays.copyOfRange(payload, i2, length));
			length = payload.length;
		}
		Iterator it = arrayList.iterator();
		while (it.hasNext()) {
			LiteralByteSequence chunk = ByteSequence.copyFrom(encryptPayload((byte[]) it.next(), forKey, false), 0, 256);
			builder.ensureMutable();
			((RequestBuilder) builder.instance).addChunk(chunk);
		}
		return builder;
	}
}
