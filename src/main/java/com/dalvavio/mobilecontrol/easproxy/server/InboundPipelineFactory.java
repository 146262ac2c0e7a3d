/*
 * Gives every accepted device connection a fresh pipeline, so each connection has its own SSL
 * engine and handler state. The order matters: SSL decrypts first, the decoder turns bytes into
 * requests and chunks, the encoder writes responses, and the handler sees only decoded messages.
 */
package com.dalvavio.mobilecontrol.easproxy.server;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.ssl.SslHandler;

/**
 * <p>
 * Builds the pipeline of each connection a device opens to an EAS proxy instance: SSL if the
 * listener side is encrypted, the HTTP codec, and the {@link InboundHandler} that checks each
 * request and relays the allowed ones.
 * </p>
 * 
 */
public class InboundPipelineFactory implements ChannelPipelineFactory {

	private final EASProxyInstanceContext context;

	/**
	 * @param context
	 *            the instance whose connections get the pipelines
	 */
	public InboundPipelineFactory(final EASProxyInstanceContext context) {
		this.context = context;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		final ChannelPipeline pipeline = Channels.pipeline();
		if (context.getConfiguration().isBindSSLEnabled()) {
			pipeline.addLast("ssl", new SslHandler(context.getSslContextFactory().createServerEngine()));
		}
		pipeline.addLast("decoder", new HttpRequestDecoder());
		pipeline.addLast("encoder", new HttpResponseEncoder());
		// A new handler per connection, since it keeps the relay state of that one connection.
		pipeline.addLast("handler", new InboundHandler(context));
		return pipeline;
	}
}
