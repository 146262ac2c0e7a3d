package com.dalvavio.mobilecontrol.easproxy.server;

import com.dalvavio.mobilecontrol.easproxy.server.accesslog.AccessLog;
import com.dalvavio.mobilecontrol.easproxy.server.config.instance.InstanceConfiguration;
import com.dalvavio.mobilecontrol.easproxy.server.config.service.ServiceConfiguration;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;

/**
 * <p>
 * The context of an EAS proxy instance.
 * </p>
 * 
 */
public interface EASProxyInstanceContext {

	/**
	 * Get the global configuration for the service.
	 * 
	 * @return configuration of the service
	 */
	public ServiceConfiguration getServiceConfiguration();
	
	/**
	 * Get the configuration for this instance.
	 * 
	 * @return configuration for instance
	 */
	public InstanceConfiguration getConfiguration();

	/**
	 * Get the {@link ChannelFactory} used for outbound connections.
	 * 
	 * @return the outbound {@link ChannelFactory}
	 */
	public ChannelFactory getOutboundChannelFactory();

	/**
	 * The {@link SslContextFactory} attached to this instance.
	 * 
	 * @return the attached {@link SslContextFactory}
	 */
	public SslContextFactory getSslContextFactory();

	/**
	 * Ask the {@link ActiveSyncIdCache} for the active sync id parameter of a
	 * request.
	 * 
	 * @param activeSyncId
	 *            the active sync id which should be checked
	 * @param username
	 *            username needed to refresh a unknown activeSyncId on the smc
	 *            server
	 * @return {@link TrafficPermission}
	 */
	public TrafficPermission getTrafficPermissionForActiveSyncId(final String activeSyncId, final String username);

	/**
	 * Add a inbound {@link Channel} to channel group.
	 * 
	 * @param channel
	 *            inbound {@link Channel}
	 */
	public void addInboundChannel(final Channel channel);

	/**
	 * Remove a inbound {@link Channel} from the channel group.
	 * 
	 * @param channel
	 *            inbound {@link Channel}
	 */
	public void removeInboundChannel(final Channel channel);

	/**
	 * Add a outbound {@link Channel} to channel group.
	 * 
	 * @param channel
	 *            outbound {@link Channel}
	 */
	public void addOutboundChannel(final Channel channel);

	/**
	 * Remove a outbound {@link Channel} from the channel group.
	 * 
	 * @param channel
	 *            outbound {@link Channel}
	 */
	public void removeOutboundChannel(final Channel channel);

	/**
	 * Get the {@link AccessLog} attached to this instance.
	 * 
	 * @return the attached {@link AccessLog}
	 */
	public AccessLog getAccessLog();
}
