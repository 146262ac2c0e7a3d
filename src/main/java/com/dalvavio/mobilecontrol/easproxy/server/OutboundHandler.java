/*
 * Passes everything the destination sends back, unchanged and in arrival order, to the single
 * device connection it was created for. Its channel is registered with the instance context while
 * open. When it closes, the device connection is closed once its pending writes are flushed.
 */
package com.dalvavio.mobilecontrol.easproxy.server;

import com.dalvavio.mobilecontrol.easproxy.server.util.LogUtil;

import org.apache.commons.logging.Log;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * <p>
 * Handles the connection of an EAS proxy instance to the destination: each part of a response is
 * written to the device's connection, which is closed when the destination closes.
 * </p>
 * 
 */
public class OutboundHandler extends SimpleChannelUpstreamHandler {

	private final Log logger;

	private final EASProxyInstanceContext context;

	private final Channel inboundChannel;

	/**
	 * @param context
	 *            the instance the connection belongs to
	 * @param inboundChannel
	 *            the device's connection that gets the responses
	 */
	public OutboundHandler(final EASProxyInstanceContext context, final Channel inboundChannel) {
		this.logger = LogUtil.createLogger(context, getClass());
		this.context = context;
		this.inboundChannel = inboundChannel;
	}

	@Override
	public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		context.addOutboundChannel(e.getChannel());
		super.channelOpen(ctx, e);
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
		// The message is a response or chunk decoded by HttpClientCodec, and the device pipeline's
		// encoder turns it back into bytes.
		inboundChannel.write(e.getMessage());
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
		context.removeOutboundChannel(e.getChannel());
		// There is one destination connection per device connection, so the device side ends with
		// it.
		InboundHandler.closeOnFlush(inboundChannel);
		super.channelClosed(ctx, e);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
		logger.warn("connection to the destination failed", e.getCause());
		// Closing triggers channelClosed, which also closes the device connection.
		e.getChannel().close();
	}
}
