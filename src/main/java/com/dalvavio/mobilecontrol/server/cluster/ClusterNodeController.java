package com.dalvavio.mobilecontrol.server.cluster;

import com.dalvavio.mobilecontrol.server.configuration.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.interceptors.DebugMethodCallInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.annotation.PostConstruct;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Lock;
import javax.ejb.LockType;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

/**
 * Elects one master node through the core.masterNode row in MdmSystem, and keeps a heartbeat row
 * per node in NodeInformation. With READ locks, scheduled runs and getters can overlap; masterNode
 * and allActiveNodes are only replaced by assignment.
 */
@Startup
@Singleton
@DependsOn("MdmSystemConfiguration")
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
@Lock(LockType.READ)
public class ClusterNodeController implements Serializable {

    /**
     * The update only hits when the stored entry is older than param4 or already names this node.
     * So a node takes over only after the current holder has stopped refreshing.
     */
    protected static final String UPDATE_MASTER_NODE_QUERY = "UPDATE MdmSystem SET value=:param1, updateDate=:param2 " +
            "where paramKey=:param3 and (updateDate < :param4 or value=:param5)";

    protected static final String SELECT_MASTER_NODE_QUERY = "SELECT this.value FROM MdmSystem this " +
            "where this.paramKey=:param1";
    protected static final String CORE_MASTER_NODE = "core.masterNode";

    private static final long serialVersionUID = -3248077685258758292L;

    public final static String PARAM_CLUSTER_MASTER_NODE = "clusterMasterNode";

    @Inject
    private Logger logger;

    @PersistenceContext
    protected EntityManager em;

    /**
     * Name of the current master node. Needs to be retrieved from DB after every update, to be up to date.
     */
    protected String masterNode;

    @Inject
    private MdmSystemConfiguration mdmConfig;

    /**
     * Instance of {@link Random} used to pick a random active node.
     */
    protected Random random;


    protected Collection<NodeInformation> allActiveNodes;


    /**
     * The order matters: updateNodeInformation writes the heartbeat and may claim the master
     * entry, then reloadNodeInformation reads the result. masterNode is still null during the
     * first update, so removeInactiveNodes does nothing at startup.
     */
    @PostConstruct
    private void startup() {
        logger.info("starting cluster node controller");

        random = new Random();

        // setup node information and the master node entry
        updateNodeInformation();
        reloadNodeInformation();
        logger.info("master node after start up is " + masterNode);
    }


    /**
     * Reloads master node and the list of active nodes.
     */
    @Schedule(minute = "*/1", second = "40", hour = "*", persistent = false)
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void reloadNodeInformation() {
        // reload master node
        TypedQuery<String> masterQuery = em.createQuery(SELECT_MASTER_NODE_QUERY, String.class);
        masterQuery.setParameter("param1", CORE_MASTER_NODE);
        // getSingleResult throws if the core.masterNode row does not exist, so that row must be
        // present.
        String masterNodeDB = masterQuery.getSingleResult();
        if (!StringUtils.equals(masterNode, masterNodeDB)) {
            logger.info("master node changed from \"" + masterNode + "\" to \"" + masterNodeDB + "\"");
        }
        masterNode = masterNodeDB;

        // reload connected nodes
        Date lastConnectParam = new Date(System.currentTimeMillis() - 120 * 1000);
        // "Active" means lastConnect within the last 120 s, about two one-minute heartbeats.
        // removeInactiveNodes uses the same 120 s cutoff with "<".
        TypedQuery<NodeInformation> tq = em.createNamedQuery(NodeInformation.NQ_SELECT_ALL_LAST_CONNECT_GREATER_THAN,
                NodeInformation.class);
        tq.setParameter("param1", lastConnectParam);
        allActiveNodes = tq.getResultList();
    }

    /**
     * Updates entry in MdmSystem to set new master node.
     */
    protected void updateMasterNode() {
        Date now = new Date();
        // The master refreshes every 60 s, so its entry is normally at most 60 s old. If one
        // refresh is missed, the entry is 120 s old at the next round, beyond 110 s, and another
        // node can take over.
        Date lastUpdate = new Date(System.currentTimeMillis() - 110 * 1000);

        // the older masterNode entry is older than 1:50min or we are already masterNode, update masterNode entry
        Query updateMasterQuery = em.createQuery(UPDATE_MASTER_NODE_QUERY);
        updateMasterQuery.setParameter("param1", mdmConfig.getJbossNodeName());
        updateMasterQuery.setParameter("param2", now);
        updateMasterQuery.setParameter("param3", CORE_MASTER_NODE);
        updateMasterQuery.setParameter("param4", lastUpdate);
        updateMasterQuery.setParameter("param5", mdmConfig.getJbossNodeName());

        int resultCount = updateMasterQuery.executeUpdate();
        if (resultCount > 0) {
            // isMasterNode reads the cached value, which is refreshed only by
            // reloadNodeInformation. This logs when a node has just taken over, not on its own
            // routine refreshes.
            if (!isMasterNode()) {
                logger.info("master node entry updated");
            }
        }
    }

    /**
     * If this node is the master node, this method removes inactive nodes from NODE_INFORMATION.
     */
    protected void removeInactiveNodes() {
        // only the master node removes connections from node_information
        if (isMasterNode()) {
            // collect all nodes that have not connected recently
            Date lastConnectParam = new Date(System.currentTimeMillis() - 120 * 1000);
            TypedQuery<NodeInformation> tq = em.createNamedQuery(
                    NodeInformation.NQ_SELECT_ALL_LAST_CONNECT_LOWER_THAN, NodeInformation.class);
            tq.setParameter("param1", lastConnectParam);
            List<NodeInformation> inactiveNodes = tq.getResultList();

            for (NodeInformation inactiveNode : inactiveNodes) {
                logger.info("remove inactive node \"" + inactiveNode.getNodeName() + "\"");
                em.remove(inactiveNode);
            }
        }
    }

    /**
     * Runs at second 20 of each minute, while reloadNodeInformation runs at second 40. The cache
     * therefore sees this round's election and heartbeats 20 s later.
     */
    @Schedule(minute = "*/1", second = "20", hour = "*", persistent = false)
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateNodeInformation() {
        // update master node entry with current timestamp
        updateMasterNode();

        // create or update own node information
        updateThisNodeInformation();

        removeInactiveNodes();
    }


    /**
     * Updates local nodes information entry and writes it back to the database.
     */
    protected void updateThisNodeInformation() {
        // look up existing NodeInformation entry for this node
        NodeInformation nodeInfo = em.find(NodeInformation.class, mdmConfig.getJbossNodeName());

        boolean persist = false;

        // An entry found by em.find is managed, so the changes below are written at commit without
        // persist. Only a new entry needs em.persist.
        if (nodeInfo == null) {
            // no entry for this node found, we need to write it into the database
            nodeInfo = new NodeInformation();
            persist = true;

            nodeInfo.setNodeName(mdmConfig.getJbossNodeName());
        }

        try {
            nodeInfo.setHostName(InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e1) {
            nodeInfo.setHostName("unknown host");
        }

        // set lastConnect time to now()
        nodeInfo.setLastConnect(new Date());

        nodeInfo.setJavaVersion(System.getProperty("java.version"));
        nodeInfo.setJavaVendor(System.getProperty("java.vendor"));
        long jvmMaxMem = Runtime.getRuntime().maxMemory();
        if (jvmMaxMem > 0)
        {
            // Converts bytes to MiB, e.g. 2147483648 / 1024 / 1024 = 2048.
            nodeInfo.setProcessMaxMemoryMbyte(jvmMaxMem / 1024 / 1024);
        }
        nodeInfo.setOsDescription(System.getProperty("os.name"));
        nodeInfo.setOsArch(System.getProperty("os.arch"));
        nodeInfo.setOsPatchLevel(System.getProperty("os.version"));
        try {
            // A null version keeps whatever was stored before. An exception stores an empty string
            // instead.
            String smcVersion = getSmcVersion();
            if (smcVersion != null) {
                nodeInfo.setVersion(smcVersion);
            }
        } catch (Exception e) {
            // version could not be determined, use empty default and continue
            nodeInfo.setVersion("");
        }

        // store new entry
        if (persist) {
            em.persist(nodeInfo);
        }
    }

    /**
     * Attempts to return the MDM server version based on the MANIFEST.MF file. If not found,
     * null is returned.
     *
     * @return A version string like "version (rev revision)" or null in case the version could not be found
     */
    public static String getSmcVersion() throws Exception {
        // Scans every manifest the class loader can see. The first one with the matching title and
        // a version wins.
        final Enumeration<URL> resources = NodeInformation.class.getClassLoader().getResources("META-INF/MANIFEST.MF");

        while (resources.hasMoreElements()) {
            try (InputStream in = resources.nextElement().openStream()) {
                // An IOException from one manifest is swallowed, so the search goes on with the
                // next one.
                Manifest manifest = new Manifest(in);
                Attributes attributes = manifest.getMainAttributes();

                String title = attributes.getValue("Specification-Title");
                if (title != null && "Dalvavio Mobile Control Core".equals(title)) {
                    String version = attributes.getValue("Specification-Version");
                    String revision = attributes.getValue("Implementation-Version");

                    // Both present gives e.g. "5.1 (rev 1234)". Version alone is returned as is.
                    // Without a version, the loop moves on to the next manifest.
                    if (version != null && revision != null) {
                        return version + " (rev " + revision + ")";
                    } else if (version != null) {
                        return version;
                    }
                }
            } catch (IOException e) {
            }

        }

        return null;
    }

    /**
     * Gets collection of all active {@link NodeInformation}.
     * Warning: Do not change active {@link NodeInformation} in returned collection!
     *
     * @return Collection of all active {@link NodeInformation}.
     */
    public Collection<NodeInformation> getAllActiveNodes() {
        // Returns the shared list from the last reload, not a copy. It is replaced, not changed,
        // on each reload.
        return allActiveNodes;
    }

    /**
     * Determines whether the currently running node is the master node. Please keep in mind that this
     * method uses a cached master node object and does not request new information from database.
     *
     * @return true if this is master node
     */
    public boolean isMasterNode() {
        // Compares against the cached value only; no database read happens here.
        return mdmConfig.getJbossNodeName().equals(masterNode);
    }

    /**
     * Gets name of a randomly chosen node of all currently active nodes.
     *
     * @return Name of a randomly chosen node
     */
    public String getRandomActiveNodeName() {
        final Collection<NodeInformation> nodeInformations = getAllActiveNodes();

        NodeInformation[] nodes = nodeInformations.toArray(new NodeInformation[nodeInformations.size()]);
        // Throws IllegalArgumentException from nextInt(0) when there are no active nodes.
        return (nodes[random.nextInt(nodes.length)]).getNodeName();
    }
}
