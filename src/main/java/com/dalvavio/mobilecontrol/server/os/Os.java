/*
 * JPA entity for an operating system version on one platform, stored in table os with a generated
 * key, a version, a display name and the platform as enum text. A row whose version equals
 * DEFAULT_OS_VERSION is that platform's default, and the default named query matches it by the
 * same literal. OsGateway and OsList run the named queries; the is-methods are derived checks that
 * are not mapped to columns.
 */
package com.dalvavio.mobilecontrol.server.os;

import com.dalvavio.mobilecontrol.server.jpa.Base;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table (name = "os")
@NamedQueries({
	// The default query hardcodes the literal of DEFAULT_OS_VERSION, so both must change together;
	// version order compares text, so it is lexical rather than numeric.
	@NamedQuery(name = Os.NQ_LIST_FOR_PLATFORM, 
			    query = "Select this From Os this where this.platform=:param1 order by this.version asc"),
    @NamedQuery(name = Os.NQ_SELECT_DEFAULT_OS, 
    			query = "Select this From Os this where this.platform=:param1 and this.version='---'"),
    @NamedQuery(name = Os.NQ_SELECT_BY_VERSION_AND_PLATFORM,
    			query = "Select this From Os this where this.platform=:param1 and this.version=:param2"),
    @NamedQuery(name = Os.NQ_SELECT_ALL_OS,
    			query = "Select this From Os this order by this.name asc")
})
public class Os extends Base {
	private static final long serialVersionUID = 3124235257577134982L;
	
	public static final String NQ_LIST_FOR_PLATFORM = "Os.selectAllForPlatform";
	public static final String NQ_SELECT_DEFAULT_OS = "OS.selectDefaultOs";
	public static final String NQ_SELECT_ALL_OS = "Os.selectAllOs";
	public static final String NQ_SELECT_BY_VERSION_AND_PLATFORM = "Os.selectByVersionAndPlatform";
	
	/**
	 * This os version marks the default os. 
	 */
	public static final String DEFAULT_OS_VERSION = "---";
	
	// With IDENTITY, osId stays null until the row is inserted.
	@Id
	@GeneratedValue (strategy = GenerationType.IDENTITY)
	@Column (name = "osid")
	private Long osId;
	
	@Column (name = "version", nullable = false)
	@Size (max = 255)
	@NotNull
	private String version;
	
	@Column (name = "name", nullable = false)
	@Size (max = 255)
	@NotNull
	private String name;
	
	// Stored by constant name, so renaming an OsPlatform constant breaks existing rows.
	@Basic
	@Column (name = "platform", nullable = false)
	@Enumerated (EnumType.STRING)
	private OsPlatform platform;

	// Each of these four methods compares against one constant, so a null platform makes all of
	// them return false.
	@Transient
	public boolean isAndroidPlatform() {
		if (platform == OsPlatform.android) {
			return true;
		}
		
		return false;
	}
	
	@Transient
	public boolean isIosPlatform() {
		if (platform == OsPlatform.ios) {
			return true;
		}
		
		return false;
	}

	@Transient
	public boolean isWinPhonePlatform() {
		if (platform == OsPlatform.windowsphone) {
			return true;
		}

		return false;
	}

	@Transient
	public boolean isWinDesktopPlatform() {
		if (platform == OsPlatform.windowsdesktop) {
			return true;
		}

		return false;
	}

	public Long getOsId() {
		return osId;
	}

	public void setOsId(Long osId) {
		this.osId = osId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public OsPlatform getPlatform() {
		return platform;
	}

	public void setPlatform(OsPlatform platform) {
		this.platform = platform;
	}
	
	// True only for the exact version text; a null version gives false because equals is called on
	// the constant.
	@Transient
	public boolean isDefaultOs() {
		return Os.DEFAULT_OS_VERSION.equals(version);
	}

	// Appends only non-null fields except tan, which is always appended; name is left out.
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Os [");
		if (osId != null)
			builder.append("osId=").append(osId).append(", ");
		if (version != null)
			builder.append("version=").append(version).append(", ");
		if (platform != null)
			builder.append("platform=").append(platform).append(", ");
		builder.append("tan=").append(tan).append(", ");
		if (updateDate != null)
			builder.append("updateDate=").append(updateDate).append(", ");
		if (insertDate != null)
			builder.append("insertDate=").append(insertDate);
		builder.append("]");
		return builder.toString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
