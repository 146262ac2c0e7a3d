/*
 * Parses a device request once into an immutable pair of device id and user. parse tries the plain
 * query parameters first. Without them it decodes the whole query as a Base64 byte structure whose
 * strings readString reads one by one. A user still missing is then taken from a Basic
 * authorization header.
 */
package com.dalvavio.mobilecontrol.easproxy.server;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * <p>
 * The device id and user of an ActiveSync request (MS-ASHTTP). They are read from the plain query
 * ("Cmd=Sync&amp;User=jdoe&amp;DeviceId=...") or from the Base64-encoded query; a request that
 * names no user gives the user of its Basic authorization header.
 * </p>
 * 
 */
public final class ActiveSyncRequestInfo {

	/**
	 * Tag of the user among the command parameters of the Base64-encoded query.
	 */
	private static final int PARAMETER_TAG_USER = 8;

	private final String deviceId;

	private final String user;

	private ActiveSyncRequestInfo(final String deviceId, final String user) {
		this.deviceId = deviceId;
		this.user = user;
	}

	/**
	 * Read the device id and user of a request.
	 * 
	 * @param request
	 *            the request of a device
	 * @return the device id and the user, which may be null
	 * @throws DeviceIdNotFoundException
	 *             if the request names no device id
	 */
	public static ActiveSyncRequestInfo parse(final HttpRequest request) throws DeviceIdNotFoundException {
		String deviceId = null;
		String user = null;
		final Map<String, List<String>> parameters = new QueryStringDecoder(request.getUri()).getParameters();
		// The value is -1 when the URI has no query; then only a plain DeviceId parameter can
		// supply a device id.
		final int queryStart = request.getUri().indexOf('?');
		if (parameters.containsKey("DeviceId")) {
			deviceId = parameters.get("DeviceId").get(0);
			// Only the first value of a repeated parameter is used.
			user = parameters.containsKey("User") ? parameters.get("User").get(0) : null;
		} else if (queryStart >= 0) {
			try {
				// Base64 form: protocol version, command code, locale, device id, policy key,
				// device type, then tag-length-value command parameters.
				final String query = URLDecoder.decode(request.getUri().substring(queryStart + 1).replace("+", "%2B"), "UTF-8");
				final ByteBuffer buffer = ByteBuffer.wrap(Base64.decodeBase64(query));
				// Skips the four bytes that come before the device id.
				buffer.position(4);
				deviceId = readString(buffer);
				readString(buffer); // policy key
				readString(buffer); // device type
				while (buffer.hasRemaining()) {
					// The mask reads the tag as unsigned, 0 to 255. Every parameter is read to the
					// end, and a later user tag replaces an earlier one.
					final int tag = buffer.get() & 0xff;
					final String value = readString(buffer);
					if (tag == PARAMETER_TAG_USER) {
						user = value;
					}
				}
			} catch (Exception e) {
				throw new DeviceIdNotFoundException("could not decode the query of " + request.getUri(), e);
			}
		}
		// An empty DeviceId parameter, or a device id string of length 0, counts as missing.
		if (deviceId == null || deviceId.isEmpty()) {
			throw new DeviceIdNotFoundException("no device id in " + request.getUri());
		}
		final String authorization = request.getHeader(HttpHeaders.Names.AUTHORIZATION);
		if (user == null && authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			final String credentials = new String(Base64.decodeBase64(authorization.substring(6).trim()), StandardCharsets.UTF_8);
			// Keeps everything before the first colon: "jdoe:pa:ss" gives "jdoe", and credentials
			// without a colon give the whole string.
			user = credentials.split(":", 2)[0];
		}
		return new ActiveSyncRequestInfo(deviceId, user);
	}

	/**
	 * Reads a length byte and that many bytes of text.
	 */
	private static String readString(final ByteBuffer buffer) {
		// The length byte is unsigned, so a string holds 0 to 255 bytes, and length 0 gives an
		// empty string.
		final byte[] value = new byte[buffer.get() & 0xff];
		buffer.get(value);
		return new String(value, StandardCharsets.UTF_8);
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getUser() {
		return user;
	}
}
