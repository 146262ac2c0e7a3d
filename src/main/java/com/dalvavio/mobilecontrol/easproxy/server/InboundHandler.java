/*
 * Acts as the device-facing half of a relay whose other half is OutboundHandler. messageReceived
 * decides on each HttpRequest through isPermitted and keeps that decision in forwarding for the
 * chunks that follow. relay writes at once, or queues parts in pending while a single connection
 * to the destination is built. destinationReady then flushes the queue, or answers with the
 * internal error code. Both channels are registered with the instance context, and closing one
 * side closes the other once it is flushed.
 */
package com.dalvavio.mobilecontrol.easproxy.server;

import com.dalvavio.mobilecontrol.easproxy.server.accesslog.AccessNode;
import com.dalvavio.mobilecontrol.easproxy.server.config.instance.InstanceConfiguration;
import com.dalvavio.mobilecontrol.easproxy.server.util.LogUtil;

import java.net.InetSocketAddress;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpClientCodec;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.ssl.SslHandler;

/**
 * <p>
 * Handles one connection of a device. Each request is checked: a whitelisted user agent passes,
 * otherwise the instance gives the permission of the request's ActiveSync id, and the access is
 * recorded in the access log. An allowed request, with the chunks that follow it, is relayed to
 * the destination over one connection per device connection; any other gets the configured
 * response code.
 * </p>
 * 
 */
public class InboundHandler extends SimpleChannelUpstreamHandler {

	private final Log logger;

	private final EASProxyInstanceContext context;

	private final InstanceConfiguration configuration;

	/**
	 * Parts of requests that wait for the connection to the destination. Its lock also guards
	 * outboundChannel and connecting.
	 */
	private final List<Object> pending = new ArrayList<Object>();

	/**
	 * Reused for later requests while it stays connected; replaced when a new connection is made.
	 */
	private Channel outboundChannel;

	/**
	 * True from the start of a connect until destinationReady. While it is true every part is
	 * queued, so parts keep their order.
	 */
	private boolean connecting;

	/**
	 * Whether the parts of the current request go to the destination.
	 */
	private boolean forwarding;

	/**
	 * @param context
	 *            the instance the connection belongs to
	 */
	public InboundHandler(final EASProxyInstanceContext context) {
		this.logger = LogUtil.createLogger(context, getClass());
		this.context = context;
		this.configuration = context.getConfiguration();
	}

	@Override
	public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		// Registered with the instance context; removed again in channelClosed.
		context.addInboundChannel(e.getChannel());
		super.channelOpen(ctx, e);
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		context.removeInboundChannel(e.getChannel());
		// Taken under the lock because destinationReady may set outboundChannel on another thread.
		// If the connect is still running, destinationReady closes the new channel itself.
		synchronized (pending) {
			if (outboundChannel != null) {
				closeOnFlush(outboundChannel);
			}
		}
		super.channelClosed(ctx, e);
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
		final Object message = e.getMessage();
		if (message instanceof HttpRequest) {
			// Only a request head changes the decision. The chunks of its body reuse it, so the
			// body of a denied request is dropped.
			forwarding = isPermitted((HttpRequest) message, e.getChannel());
		}
		if (forwarding) {
			relay(message, e.getChannel());
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		logger.warn("connection of the device failed", e.getCause());
		e.getChannel().close();
	}

	/**
	 * Decides on a request and answers it unless it may pass.
	 * 
	 * @return whether the request goes to the destination
	 */
	private boolean isPermitted(final HttpRequest request, final Channel channel) {
		final String userAgent = request.getHeader(HttpHeaders.Names.USER_AGENT);
		// A whitelisted agent skips parsing and the access log; the header must equal an entry
		// exactly.
		if (userAgent != null && configuration.getWhitelistedUserAgents() != null
				&& configuration.getWhitelistedUserAgents().contains(userAgent)) {
			return true;
		}
		final ActiveSyncRequestInfo info;
		try {
			info = ActiveSyncRequestInfo.parse(request);
		} catch (DeviceIdNotFoundException ex) {
			logger.info("request denied: " + ex.getMessage());
			// Nothing is written to the access log here. The connection closes after the answer
			// unless the request asked for keep-alive.
			respond(channel, configuration.getResponseCodeAccessDenied(), !HttpHeaders.isKeepAlive(request));
			return false;
		}
		final TrafficPermission permission = context.getTrafficPermissionForActiveSyncId(info.getDeviceId(), info.getUser());
		String deniedMessage = null;
		String errorMessage = null;
		// Starts as the access denied code and only InternalError changes it. TrafficAllowed falls
		// to default with both messages left null.
		int responseCode = configuration.getResponseCodeAccessDenied();
		switch (permission) {
			case TrafficDenied:
				deniedMessage = "active sync id is denied";
				break;
			case UnknownActiveSyncId:
				deniedMessage = "active sync id is unknown";
				break;
			case InternalError:
				errorMessage = "traffic permission could not be determined";
				responseCode = configuration.getResponseCodeInternalError();
				break;
			default:
				break;
		}
		// Every decided request is recorded, allowed ones too, with the time formatted as an
		// ISO-8601 UTC instant.
		context.getAccessLog().updateNode(new AccessNode(info.getDeviceId(), info.getUser(),
				ZonedDateTime.now().format(DateTimeFormatter.ISO_INSTANT), permission.toString(), deniedMessage, errorMessage));
		if (permission == TrafficPermission.TrafficAllowed) {
			return true;
		}
		logger.info("request of active sync id \"" + info.getDeviceId() + "\" answered with " + responseCode + ": " + permission);
		respond(channel, responseCode, !HttpHeaders.isKeepAlive(request));
		return false;
	}

	/**
	 * Writes a part of a request to the destination, connecting first if there is no connection.
	 */
	private void relay(final Object message, final Channel inboundChannel) {
		synchronized (pending) {
			// connecting is checked as well, so a new part never overtakes parts still waiting in
			// pending.
			if (!connecting && outboundChannel != null && outboundChannel.isConnected()) {
				outboundChannel.write(message);
				return;
			}
			pending.add(message);
			// Another part already started the connect; destinationReady will send this one with
			// it.
			if (connecting) {
				return;
			}
			// The connect runs outside the lock; connecting stops other calls from starting a
			// second one.
			connecting = true;
		}
		final ClientBootstrap bootstrap = new ClientBootstrap(context.getOutboundChannelFactory());
		final ChannelPipeline pipeline = bootstrap.getPipeline();
		// A new engine is made per connection, since one SSLEngine serves one connection only.
		final SslHandler sslHandler = configuration.isDestinationSSLEnabled()
				? new SslHandler(context.getSslContextFactory().createClientEngine()) : null;
		if (sslHandler != null) {
			pipeline.addLast("ssl", sslHandler);
		}
		pipeline.addLast("codec", new HttpClientCodec());
		// The OutboundHandler writes every response straight back to this device connection.
		pipeline.addLast("handler", new OutboundHandler(context, inboundChannel));
		bootstrap.connect(new InetSocketAddress(configuration.getDestinationHost(), configuration.getDestinationPort()))
				.addListener(new ChannelFutureListener() {
					public void operationComplete(ChannelFuture future) {
						if (future.isSuccess() && sslHandler != null) {
							// Netty 3.2 needs an explicit handshake on the client side.
							sslHandler.handshake().addListener(new ChannelFutureListener() {
								public void operationComplete(ChannelFuture handshake) {
									destinationReady(handshake, inboundChannel);
								}
							});
						} else {
							// A failed connect also ends here, so destinationReady handles both
							// outcomes.
							destinationReady(future, inboundChannel);
						}
					}
				});
	}

	/**
	 * Sends the waiting parts once the connection to the destination is ready, or answers with
	 * the internal error code if it failed.
	 */
	private void destinationReady(final ChannelFuture future, final Channel inboundChannel) {
		synchronized (pending) {
			// Cleared first so that later relays either write directly or, after a failure, start
			// a new connect.
			connecting = false;
			if (!future.isSuccess()) {
				// Queued parts are dropped and not retried; the device gets the internal error
				// code and its connection is closed.
				pending.clear();
				logger.error("could not connect to destination " + configuration.getDestinationHost() + ":"
						+ configuration.getDestinationPort(), future.getCause());
				future.getChannel().close();
				respond(inboundChannel, configuration.getResponseCodeInternalError(), true);
				return;
			}
			outboundChannel = future.getChannel();
			for (Object part : pending) {
				outboundChannel.write(part);
			}
			pending.clear();
			// The device may have gone while the connect ran, when channelClosed still saw no
			// outboundChannel, so the new channel is closed here after the queued parts are
			// flushed.
			if (!inboundChannel.isConnected()) {
				closeOnFlush(outboundChannel);
			}
		}
	}

	/**
	 * Answers a request with an empty response of the given status.
	 */
	private static void respond(final Channel channel, final int responseCode, final boolean close) {
		final HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.valueOf(responseCode));
		// A zero length lets the device read the empty answer on a connection that stays open.
		HttpHeaders.setContentLength(response, 0);
		final ChannelFuture future = channel.write(response);
		if (close) {
			future.addListener(ChannelFutureListener.CLOSE);
		}
	}

	/**
	 * Closes a channel once everything written to it has been sent.
	 */
	static void closeOnFlush(final Channel channel) {
		if (channel.isConnected()) {
			// The empty write is queued behind earlier writes, so the close happens only after
			// they are sent; a channel that is not connected is left alone.
			channel.write(ChannelBuffers.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
		}
	}
}
