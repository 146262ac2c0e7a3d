package com.dalvavio.mobilecontrol.server.checkpointapi.device;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvavio.mobilecontrol.server.device.Device;
import com.dalvavio.mobilecontrol.server.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.device.ManagedState;
import com.dalvavio.mobilecontrol.server.device.NACState;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * Builds the JSON device list for the checkpoint API, with one entry per MAC address of each
 * device.
 */
public class DeviceResponseBuilder {

    private static final String API_VERSION = "1";

    private static final Logger logger = Logger.getLogger(DeviceResponseBuilder.class);

    /**
     * Builds the response based on the results which were returned from the check methods.
     *
     * @param checkResult Result to parse.
     * @return HTTP response with statuscode and body.
     */
    public Response createResponse(List<Device> checkResult) {
        Response response = Response.serverError().build();

        DeviceResponse deviceResponse = new DeviceResponse();
        deviceResponse.setApiVersion(API_VERSION);

        List<CheckpointDevice> deviceList = new ArrayList<>();

        // An empty result gives an OK response with an empty list. A device without MAC addresses
        // adds no entry. A device with three addresses adds three entries with the same compliance
        // data.
        for (Device device : checkResult) {
            // create an entry for every MAC address
            for (String macAddress : DeviceUtils.getMacAddresses(device)) {
                CheckpointDevice checkPointDevice = new CheckpointDevice();
                checkPointDevice.setMacAddress(macAddress);

                Compliance compliance = new Compliance();

                // compliance status
                compliance.setCompliant(device.getCompliant());

                // status based on NAC state field
                final boolean nacAllowed = NACState.ALLOWED_BY_ADMIN.equals(device.getNacState()) ||
                        NACState.ALLOWED_BY_COMPLIANCE.equals(device.getNacState());
                // Only ALLOWED_BY_ADMIN and ALLOWED_BY_COMPLIANCE grant access. Any other state,
                // including null, gives false, because equals is called on the constant.
                compliance.setNetworkAccessAllowed(nacAllowed);
                // A null compliant value skips this block. Only an explicit false reaches it.
                if (compliance.getCompliant() != null && !compliance.getCompliant()) {
                    // failure reason and remediation are not provided yet
                    compliance.setFailureReason(null);
                    compliance.setRemediation(null);
                }

                checkPointDevice.setCompliance(compliance);

                // getOs() and getManagedState() are dereferenced here, so every device must have
                // both set.
                checkPointDevice.setOsVersion(device.getOs().getName());

                // managed status based on the device's managed state
                checkPointDevice.setManagedStatus(device.getManagedState().equals(ManagedState.managed));

                deviceList.add(checkPointDevice);
            }
        }

        deviceResponse.setDeviceList(deviceList);

        // finally create the response
        response = Response.ok(deviceResponse, "application/json").build();

        // and write it to the log for debugging purpose
        if (logger.isDebugEnabled()) {
            // This mapper serializes only for the log; JAX-RS serializes the response itself. new
            // String(bytes) uses the platform default charset.
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectMapper mapperDebug = new ObjectMapper();
            try {
                mapperDebug.writeValue(bout, deviceResponse);
            } catch (Exception e) {
                logger.debug("could not write json string for usage report", e);
            }
            byte[] bytes = bout.toByteArray();
            logger.debug("return message: " + new String(bytes));
        }

        return response;
    }


}
