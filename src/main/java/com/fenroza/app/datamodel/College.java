/*
 * Holds a college's id, name, location, status, and student and alumni counts. An instance is
 * built from a Gson object or a Parcel, or left unfilled by the no-argument constructor.
 * writeToParcel and the Parcel constructor share a fixed order of five strings and then two ints,
 * and Event nests a College through that pair. toString prints the fields tab-separated inside
 * braces.
 */
package com.fenroza.app.datamodel;

import com.google.gson.JsonObject;
import android.os.Parcel;


public class College implements JsonBinder {


    public String id;
    public String name;
    public String city;
    public String country;
    public String status;
    int numberOfStudents;
    int numberOFAlumni;


    protected College(Parcel in) {
        id = in.readString();
        name = in.readString();
        city = in.readString();
        country = in.readString();
        status = in.readString();
        numberOfStudents = in.readInt();
        numberOFAlumni = in.readInt();
    }

    public College(JsonObject json) {
        bindJsonData(json);
    }

    public College() {

    }

    public static final Creator<College> CREATOR = new Creator<College>() {
        @Override
        public College createFromParcel(Parcel in) {
            return new College(in);
        }

        @Override
        public College[] newArray(int size) {
            return new College[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Requires every key, including the integer counts "number_of_students" and
     * "number_of_alumni". If getAsInt meets a non-numeric value it throws, and the fields assigned
     * before that point keep their new values.
     */
    @Override
    public void bindJsonData(JsonObject json) {

        this.id = json.get("id").getAsString();
        this.name = json.get("name").getAsString();
        this.city = json.get("city").getAsString();
        this.country = json.get("country").getAsString();
        this.status = json.get("status").getAsString();
        this.numberOfStudents = json.get("number_of_students").getAsInt();
        this.numberOFAlumni = json.get("number_of_alumni").getAsInt();

    }

    /**
     * The order must mirror the Parcel constructor: id, name, city, country, status,
     * numberOfStudents, numberOFAlumni.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(city);
        parcel.writeString(country);
        parcel.writeString(status);
        parcel.writeInt(numberOfStudents);
        parcel.writeInt(numberOFAlumni);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String id_ = " \tid = " + id;
        String name_ = " \tname = " + name;
        String city_ = " \tcity = " + city;
        String country_ = " \tcountry = " + country;
        String status_ = " \tstatus = " + status;
        String NOS_ = " \tstudents = " + numberOfStudents;
        String NOA_ = " \talmuni = " + numberOFAlumni + "}";

        return sb.append("\tcollegeInfo -{")
                .append(id_)
                .append(name_)
                .append(city_)
                .append(country_)
                .append(status_)
                .append(NOS_)
                .append(NOA_)
                .toString();

    }
}
