package com.dalvavio.mobilecontrol.server.appledep.json.entity;

/**
 * Base class used by Jackson object mapper for the devices of Apples DEP Webservice.
 *
 */
public class DepDevice {

}
