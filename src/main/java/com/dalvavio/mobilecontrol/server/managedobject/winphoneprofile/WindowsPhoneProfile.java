/*
 * Maps a Windows Phone profile, a ManagedObject subtype stored in table winphoneprofile under its
 * own discriminator value, that holds one MdmFile. WindowsPhoneProfileList runs the customer
 * listing by its constant query name. WindowsPhoneProfileListener is registered for the entity
 * callbacks on insert and update.
 */
package com.dalvavio.mobilecontrol.server.managedobject.winphoneprofile;

import com.dalvavio.mobilecontrol.server.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.mdmfile.MdmFile;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "winphoneprofile")

@DiscriminatorValue(ManagedObject.MANAGED_OBJECT_DISCRIMINATOR_VALUE_WINPHONEPROFILE)

@EntityListeners(value = { WindowsPhoneProfileListener.class })

@NamedQueries({
        // NQ_GET_OWNED checks the profile's own customer field. The other profile queries accept
        // any customer linked through ManagedObjectCustomerRel, so NQ_GET can return a profile the
        // customer only shares. NQ_GET_BY_NAME_VERSION needs both name and version to match, so
        // two versions of one name are told apart by param2. The last query returns distinct
        // customers whose property key is LIKE param1, with % and _ as wildcards, and whose value
        // equals param2.
        @NamedQuery(name = WindowsPhoneProfile.NQ_SELECT_ALL_FOR_CUSTOMER, query = "SELECT this From WindowsPhoneProfile this"
                + " where this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel"
                + " where rel.id.customerID=:param1)" + " order by this.name"),
        @NamedQuery(name = WindowsPhoneProfile.NQ_GET, query = "SELECT this From WindowsPhoneProfile this"
                + " where this.managedObjectId=:param1"
                + " and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel"
                + " where rel.id.customerID=:param2)"),
        @NamedQuery(name = WindowsPhoneProfile.NQ_GET_OWNED, query = "SELECT this From WindowsPhoneProfile this"
                + " where this.managedObjectId=:param1"
                + " and this.customer.customerId=:param2"),

        @NamedQuery(name = WindowsPhoneProfile.NQ_GET_BY_NAME_VERSION, query = "SELECT this From WindowsPhoneProfile this"
                + " where this.name=:param1 and this.version=:param2"
                + " and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel"
                + " where rel.id.customerID=:param3)"),

        @NamedQuery(name = WindowsPhoneProfile.NQ_SELECT_ALL_CUSTOMERS_USING_PROPKEY_LIKE, query = "" + "select distinct this.customer from CustomerProperty this "
                + "where this.id.propertyKey like :param1 and this.value=:param2") })

public class WindowsPhoneProfile extends ManagedObject {
    private static final long serialVersionUID                                = 3260946130847591172L;

    // Callers pass these constants to createNamedQuery, so each must stay equal to a query name
    // above.
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER                    = "WindowsPhoneProfile.select_all_for_customer";
    public static final String NQ_GET                                        = "WindowsPhoneProfile.get";
    public static final String NQ_GET_BY_NAME_VERSION                        = "WindowsPhoneProfile.get_by_name_version";
    public static final String NQ_GET_OWNED                                  = "WindowsPhoneProfile.get_owned";
    public static final String NQ_SELECT_ALL_CUSTOMERS_USING_PROPKEY_LIKE    = "WindowsPhoneProfile.select_all_customers_using_propkey_like";

    // Persist, merge, detach and refresh flow through to the file. Deleting the profile does not
    // delete it, because REMOVE is not cascaded.
    @OneToOne(cascade = { CascadeType.PERSIST, CascadeType.DETACH, CascadeType.MERGE, CascadeType.REFRESH }, targetEntity = MdmFile.class)
    private MdmFile                                                          mdmFile;

    public WindowsPhoneProfile() {
        super();
        // Every profile made with new starts out typed as a phone profile. The list bean uses the
        // same constant to filter shared queries.
        this.setManagedObjectType( ManagedObjectType.winphoneProfile );
    }

    /**
     * @return the mdmFile
     */
    public MdmFile getMdmFile() {
        return this.mdmFile;
    }

    /**
     * @param mdmFile
     *            the mdmFile to set
     */
    public void setMdmFile( MdmFile mdmFile ) {
        this.mdmFile = mdmFile;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append( "WindowsPhoneProfile [" );
        builder.append( super.toString() );
        // Shows the file id rather than the whole file, and nothing when no file is set.
        if ( this.mdmFile != null ) {
            builder.append( "mdmFileId=" );
            builder.append( this.mdmFile.getMdmFileId() );
        }
        builder.append( "]" );
        return builder.toString();
    }

}
