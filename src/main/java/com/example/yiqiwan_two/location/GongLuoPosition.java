/*
 * Holds a place as a latitude/longitude pair, a GPS flag and a set of name parts, and passes it
 * between components as a Parcelable. The name parts are joined in several ways for display. The
 * fourth part is built from seven sub-fields concatenated with no separator. writeToParcel and
 * readFromParcel must handle the fields in the same order, and CREATOR rebuilds an instance
 * through the Parcel constructor.
 */
package com.example.yiqiwan_two.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.scliang.libs.util.SclTools;

public class GongLuoPosition implements Parcelable {
	/**
	 * Geographical coordinates
	 * 地理坐标
	 */
    public static final double I_LA = 0.0;
    public static final double I_LO = 0.0;
    public static final double INIT_LA = 39.908672;
    public static final double INIT_LO = 116.397544;
	/**
	 * Coordinates start at I_LA/I_LO, so a freshly built instance reports isIPosition() true.
	 */
	private double la = I_LA;
	private double lo = I_LO;
    private boolean isGpsGeoPoint = false;
	/**
	 * Name parts start as empty strings. StringBuffer.append would print a null part as "null",
	 * which could happen only if a null is set or read from a parcel.
	 */
	private String name01 = "";
    private String name02 = "";
	private String name03 = "";
    private String name040 = "";
    private String name041 = "";
    private String name042 = "";
    private String name043 = "";
    private String name044 = "";
    private String name045 = "";
    private String name046 = "";
	private String name05 = "";
	private String name06 = "";

	public GongLuoPosition() {
    }

    /**
     * All fields are filled in the order writeToParcel wrote them.
     */
    public GongLuoPosition(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Copies every field, including the seven fourth-part pieces. A null source leaves this
     * instance unchanged.
     */
    public void copyFromOther(GongLuoPosition other) {
        if (other != null) {
            setLa(other.getLa());
            setLo(other.getLo());
            setIsGpsGeoPoint(other.isGpsGeoPoint());
            setName01(other.getName01());
            setName02(other.getName02());
            setName03(other.getName03());
            setName040(other.name040);
            setName041(other.name041);
            setName042(other.name042);
            setName043(other.name043);
            setName044(other.name044);
            setName045(other.name045);
            setName046(other.name046);
            setName05(other.getName05());
            setName06(other.getName06());
        }
    }

    public boolean isIPosition() {
		// This is an exact double comparison, so it is true only when both values are exactly 0.0.
		return getLa() == I_LA && getLo() == I_LO;
	}

	public boolean isInitPosition() {
		// Exact equality: a coordinate that differs from INIT_LA or INIT_LO in any digit does not
		// count as the initial position.
		return getLa() == INIT_LA && getLo() == INIT_LO;
	}
	
	/**
	 * @return the la
	 */
	public double getLa() {
		return la;
	}
	/**
	 * @param la the la to set
	 */
	public void setLa(double la) {
		this.la = la;
	}
	/**
	 * @return the lo
	 */
	public double getLo() {
		return lo;
	}
	/**
	 * @param lo the lo to set
	 */
	public void setLo(double lo) {
		this.lo = lo;
	}
    public boolean isGpsGeoPoint() {
        return isGpsGeoPoint;
    }
    public void setIsGpsGeoPoint(boolean isGpsGeoPoint) {
        this.isGpsGeoPoint = isGpsGeoPoint;
    }
	/**
	 * @return the name01
	 */
	public String getName01() {
		return name01;
	}
	/**
	 * @param name01 the name01 to set
	 */
	public void setName01(String name01) {
		this.name01 = name01;
	}
    public String getName02() {
		return name02;
	}
	/**
	 * @param name02 the name02 to set
	 */
	public void setName02(String name02) {
		this.name02 = name02;
	}
	/**
	 * @return the name03
	 */
	public String getName03() {
		return name03;
	}
	/**
	 * @param name03 the name03 to set
	 */
	public void setName03(String name03) {
		this.name03 = name03;
	}
	/**
	 * @return name040 to name046 joined together
	 */
    public String getName04() {
        // The pieces are joined with no separator, for example "A" + "" + "B" gives "AB".
        return name040 + name041 + name042 + name043 + name044 +name045 + name046;
	}

    public String getName040() {
        return name040;
    }

    public String getName041() {
        return name041;
    }

    public String getName042() {
        return name042;
    }

    public String getName043() {
        return name043;
    }

    public String getName044() {
        return name044;
    }

    public String getName045() {
        return name045;
    }

    public String getName046() {
        return name046;
    }

    public void setName040(String name040) {
        this.name040 = name040;
    }
    public void setName041(String name041) {
        this.name041 = name041;
    }
    public void setName042(String name042) {
        this.name042 = name042;
    }
    public void setName043(String name043) {
        this.name043 = name043;
    }
    public void setName044(String name044) {
        this.name044 = name044;
    }
    public void setName045(String name045) {
        this.name045 = name045;
    }
    public void setName046(String name046) {
        this.name046 = name046;
    }
    /**
	 * @return the name05
	 */
	public String getName05() {
		return name05;
	}
	/**
	 * @param name05 the name05 to set
	 */
	public void setName05(String name05) {
		this.name05 = name05;
	}
	/**
	 * @return the name06
	 */
	public String getName06() {
		return name06;
	}
	/**
	 * @param name06 the name06 to set
	 */
	public void setName06(String name06) {
		this.name06 = name06;
	}

	public boolean isValidPos() {
        // Valid if any name part has non-space text or either coordinate differs from 0.0. With
        // all names empty and la = lo = 0.0, getNameString() yields "", so the result is false.
        return !SclTools.isEmpty(getNameString().replaceAll(" ", "").trim())
               || getLa() != I_LA || getLo() != I_LO;
	}

    public String getNameString() {
        // Parts are joined with single spaces and only the outer ends are trimmed. With name01 =
        // "A", name06 = "B" and the rest empty, the result is "A" followed by five spaces and then
        // "B".
        StringBuffer sb = new StringBuffer();
        sb.append(getName01()).append(" ");
        sb.append(getName02()).append(" ");
        sb.append(getName03()).append(" ");
        sb.append(getName04()).append(" ");
        sb.append(getName05()).append(" ");
        sb.append(getName06());
        return sb.toString().trim();
    }

	public String getNameString(String regular) {
		// trim() strips only whitespace, so a separator such as "," is kept at the edges. If every
		// part is empty, the result is ",,,,,".
		StringBuffer sb = new StringBuffer();
		sb.append(getName01()).append(regular);
		sb.append(getName02()).append(regular);
		sb.append(getName03()).append(regular);
		sb.append(getName04()).append(regular);
		sb.append(getName05()).append(regular);
		sb.append(getName06());
		return sb.toString().trim();
	}

	public String getNameInSimpleString() {
        // Only name040 and name05 are used. The trailing space is removed by trim().
        StringBuffer sb = new StringBuffer();
        sb.append(getName040()).append(" ");
        sb.append(getName05()).append(" ");
        return sb.toString().trim();
	}

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in readFromParcel: two doubles, one int, then
        // thirteen strings.
        dest.writeDouble(getLa());
        dest.writeDouble(getLo());
        dest.writeInt(isGpsGeoPoint() ? 1 : 0);
        dest.writeString(getName01());
        dest.writeString(getName02());
        dest.writeString(getName03());
        dest.writeString(name040);
        dest.writeString(name041);
        dest.writeString(name042);
        dest.writeString(name043);
        dest.writeString(name044);
        dest.writeString(name045);
        dest.writeString(name046);
        dest.writeString(getName05());
        dest.writeString(getName06());
    }

    public void readFromParcel(Parcel src) {
        setLa(src.readDouble());
        setLo(src.readDouble());
        // Any stored value other than 1 reads back as false.
        setIsGpsGeoPoint(src.readInt() == 1);
        setName01(src.readString());
        setName02(src.readString());
        setName03(src.readString());
        setName040(src.readString());
        setName041(src.readString());
        setName042(src.readString());
        setName043(src.readString());
        setName044(src.readString());
        setName045(src.readString());
        setName046(src.readString());
        setName05(src.readString());
        setName06(src.readString());
    }

    /**
     * Parcel unmarshalling looks up this static CREATOR field to rebuild instances.
     */
    public static final Creator<GongLuoPosition> CREATOR = new Creator<GongLuoPosition>() {
        @Override
        public GongLuoPosition createFromParcel(Parcel source) {
            return new GongLuoPosition(source);
        }

        @Override
        public GongLuoPosition[] newArray(int size) {
            return new GongLuoPosition[size];
        }
    };
}
