/*
 * JPA static metamodel for App, whose attribute fields the persistence provider fills in at
 * startup so criteria queries can name App's attributes with type checking instead of strings.
 */
package com.dalvavio.mobilecontrol.server.managedobject.app;

import com.dalvavio.mobilecontrol.server.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.mdmfile.MdmFile;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(App.class)
public class App_ {
	public static volatile ListAttribute<App, MdmFile> mdmFiles;	
    public static volatile SingularAttribute<App, String> fileUrl;
    public static volatile SingularAttribute<App,AppType> appType;
    public static volatile SingularAttribute<App, String> identifier;
    /**
     * Unlike AppRevision, App also has a list of assigned recommended device groups.
     */
    public static volatile ListAttribute<App, DeviceGroup> assignedRecommendedDeviceGroups;
    public static volatile SingularAttribute<App, String> category;
    public static volatile SingularAttribute<App, Boolean> managed;

}
