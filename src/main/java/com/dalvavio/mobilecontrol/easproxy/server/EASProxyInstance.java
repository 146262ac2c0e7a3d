package com.dalvavio.mobilecontrol.easproxy.server;

import com.dalvavio.mobilecontrol.easproxy.server.accesslog.AccessLog;
import com.dalvavio.mobilecontrol.easproxy.server.accesslog.XmlAccessLog;
import com.dalvavio.mobilecontrol.easproxy.server.config.instance.InstanceConfiguration;
import com.dalvavio.mobilecontrol.easproxy.server.config.service.ServiceConfiguration;
import com.dalvavio.mobilecontrol.easproxy.server.util.LogUtil;

import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.ChannelGroupFuture;
import org.jboss.netty.channel.group.ChannelGroupFutureListener;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.ClientSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * <p>
 * An {@link EASProxyInstance} represents one instance of an EAS proxy.
 * </p>
 * 
 */
public class EASProxyInstance implements EASProxyInstanceContext {

	/**
	 * The logger for this class.
	 */
	private final Log logger;

	/**
	 * The configuration of the EAS proxy instance represented by this class.
	 */
	private final InstanceConfiguration configuration;

	/**
	 * The service configuration data.
	 */
	private ServiceConfiguration serviceConfiguration;

	/**
	 * The channel factory used for inbound channels.
	 */
	private ChannelFactory channelFactory;

	/**
	 * The channel factory used for outbound channels. This need to be a
	 * {@link ClientSocketChannelFactory}.
	 */
	private ClientSocketChannelFactory outboundChannelFactory;

	/**
	 * Inbound {@link Channel} instances are stored in this group.
	 */
	private ChannelGroup inboundChannels;

	/**
	 * Outbound {@link Channel} instances are stored in this group.
	 */
	private ChannelGroup outboundChannels;

	/**
	 * {@link Channel} of this {@link EASProxyInstance} that is bound to the
	 * socket. This channel is used to await incoming connections.
	 */
	private Channel bindChannel;

	/**
	 * {@link SslContextFactory} used by this {@link EASProxyInstance}.
	 */
	private SslContextFactory sslContextFactory;

	/**
	 * {@link AccessLog} used by this {@link EASProxyInstance} to access log
	 * relevant data.
	 */
	private AccessLog accessLog;

	/**
	 * {@link ActiveSyncIdCache} used by this {@link EASProxyInstance}.
	 */
	private ActiveSyncIdCache activeSyncIdCache;

	/**
	 * Timer for scheduled tasks (like log statistics of connections).
	 */
	private static final Timer timer = new Timer();

	/**
	 * Task of this {@link EASProxyInstance} on the timer, cancelled at shutdown.
	 */
	private TimerTask connectionStatsLogTask;

	/**
	 * Create a new EAS proxy instance with given configuration.
	 * 
	 * @param configuration
	 *            configuration for the instance
	 * @param serviceConfiguration
	 *            configuration of the service
	 */
	public EASProxyInstance(final InstanceConfiguration configuration, final ServiceConfiguration serviceConfiguration) {
		super();
		logger = LogUtil.createLogger(configuration, getClass());
		this.configuration = configuration;
		this.serviceConfiguration = serviceConfiguration;
		accessLog = new XmlAccessLog(this);
	}

	/**
	 * Startup this {@link EASProxyInstance}.
	 * 
	 * @throws ActiveSyncIdCacheException
	 *             if the {@link ActiveSyncIdCache} could not be initialized
	 */
	public void startupInstance() throws ActiveSyncIdCacheException {

		logger.info("starting EASP instance " + configuration.getInstanceDefinition() + "...");

		// load ssl related stuff
		sslContextFactory = new SslContextFactory(this);
		// The SslContextFactory must exist first, because the cache constructor calls
		// getSslContextFactory(). The cache fetches its list here and throws on failure, so
		// startup stops before the port is bound.
		activeSyncIdCache = new ActiveSyncIdCache(this);

		// Configure the server.
		Executor executor = Executors.newCachedThreadPool();
		// One cached pool serves as both boss and worker executor for the server and client
		// factories.
		channelFactory = new NioServerSocketChannelFactory(executor, executor);
		ServerBootstrap bootstrap = new ServerBootstrap(channelFactory);

		outboundChannelFactory = new NioClientSocketChannelFactory(executor, executor);

		// The groups exist before the port is bound, so the first connection finds them.
		// For example, id 3 and name "main" give "3_main", and the groups become
		// "inbound_channels_3_main" and "outbound_channels_3_main".
		String instanceIdentifier = String.format("%d_%s", configuration.getInstanceDefinition().getInstanceId(),
				configuration.getInstanceDefinition().getInstanceName());
		inboundChannels = new DefaultChannelGroup("inbound_channels_" + instanceIdentifier);
		outboundChannels = new DefaultChannelGroup("outbound_channels_" + instanceIdentifier);

		bootstrap.setPipelineFactory(new InboundPipelineFactory(this));

        // Bind and start to accept incoming connections.
        final InetSocketAddress bindAddr = new InetSocketAddress(configuration.getBindHost(), configuration.getBindPort());
		bindChannel = bootstrap.bind(bindAddr);

		scheduleConnectionStatsLogTask();

		logger.info(String.format("EASP instance started, listening on %s", bindAddr.toString()));
	}

	/**
	 * Schedule log tasks for every 60 seconds (current period is hard coded with this method).
	 */
	private void scheduleConnectionStatsLogTask() {
		connectionStatsLogTask = new ConnectionStatsLogTask();
		// The first run is immediate, then every 60000 ms. The timer is static, so the tasks of
		// all instances share one timer thread.
		timer.schedule(connectionStatsLogTask, 0, 60000);
	}

	/**
	 * Shutdown this {@link EASProxyInstance}.
	 * 
	 * @return {@link ChannelGroupFuture} which is notified when the shutdown
	 *         process finishes
	 */
	public ChannelGroupFuture shutdownInstance() {

		logger.info("stopping EASP instance...");
		connectionStatsLogTask.cancel();

		// collect all running active channels
		final ChannelGroup allChannels = new DefaultChannelGroup();

		// Gathers every channel into one group so that a single future reports when all of them
		// are closed.
		allChannels.addAll(inboundChannels);
		allChannels.addAll(outboundChannels);

		// add bind channel at last
		allChannels.add(bindChannel);

		// close all channels, channel group will wait until all channels are
		// closed and the return the ChannelGroupFuture to notify us
		ChannelGroupFuture future = allChannels.close();

		// registering a close listener on the ChannelGroupFuture will notify us
		// when ALL channels have been closed
		future.addListener(new ChannelGroupFutureListener() {
			public void operationComplete(ChannelGroupFuture future) throws Exception {
				// Factory resources are released only after every channel has closed.
				channelFactory.releaseExternalResources();
				outboundChannelFactory.releaseExternalResources();
				logger.info("EASP instance has stopped.");
			}
		});

		return future;
	}

	@Override
	public TrafficPermission getTrafficPermissionForActiveSyncId(String activeSyncId, String username) {
		try {
			// Cache errors are mapped to InternalError and logged rather than passed to callers.
			return activeSyncIdCache.getTrafficPermissionForActiveSyncId(activeSyncId, username);
		} catch (ActiveSyncIdCacheException e) {
			logger.error("could not get traffic permission for activesync id \"" + activeSyncId + "\"");
		}

		return TrafficPermission.InternalError;
	}

	@Override
	public InstanceConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	public ChannelFactory getOutboundChannelFactory() {
		return outboundChannelFactory;
	}

	@Override
	public SslContextFactory getSslContextFactory() {
		return sslContextFactory;
	}

	@Override
	public void addInboundChannel(Channel channel) {
		// Adds and removes lock on the group object itself.
		synchronized (inboundChannels) {
			inboundChannels.add(channel);
		}
	}

	@Override
	public void removeInboundChannel(Channel channel) {
		synchronized (inboundChannels) {
			if (inboundChannels.contains(channel)) {
				inboundChannels.remove(channel);
			}
		}
	}

	@Override
	public void addOutboundChannel(Channel channel) {
		synchronized (outboundChannels) {
			outboundChannels.add(channel);
		}
	}

	@Override
	public void removeOutboundChannel(Channel channel) {
		synchronized (outboundChannels) {
			if (outboundChannels.contains(channel)) {
				outboundChannels.remove(channel);
			}
		}
	}

	@Override
	public AccessLog getAccessLog() {
		return accessLog;
	}

	@Override
	public ServiceConfiguration getServiceConfiguration() {
		return serviceConfiguration;
	}

	/**
	 * Logs channel counts and memory figures every period. Bytes are divided by 1024 twice, so
	 * 1073741824 prints as 1024.00 MB. Locale.US keeps '.' as the decimal separator.
	 */
	private final class ConnectionStatsLogTask extends TimerTask {

		@Override
		public void run() {

			Runtime runtime = Runtime.getRuntime();

			logger.info(String.format(Locale.US, "Connection statistics for instance '%d:%s': inbound: %d, outbound: %d",
					configuration.getInstanceDefinition().getInstanceId(),
					configuration.getInstanceDefinition().getInstanceName(), inboundChannels.size(),
					outboundChannels.size()));

			logger.info(String.format(Locale.US, "Memory statistics: free: %.2f MB, max: %.2f MB, total: %.2f MB",
					(runtime.freeMemory() / 1024.0 / 1024.0), (runtime.maxMemory() / 1024.0 / 1024.0),
					(runtime.totalMemory() / 1024.0 / 1024.0)));
		}
	}
}
