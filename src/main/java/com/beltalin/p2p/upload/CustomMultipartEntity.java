/*
 * Wraps the output stream the multipart body is written to, so that each write also reports the
 * running byte total to a ProgressListener.
 */
package com.beltalin.p2p.upload;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart body that reports the bytes written so far while it is sent.
 */
public class CustomMultipartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public interface ProgressListener {
		void transferred(long num);
	}

	public CustomMultipartEntity(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A new wrapper is made for each writeTo call, so the count starts at zero for every send.
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred = 0;

			// FilterOutputStream's own array write passes bytes on one at a time. Overriding it
			// keeps block writes in one piece and reports them as a single step.
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				transferred += len;
				// The listener is called on the thread doing the writing, once for every write
				// call.
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
