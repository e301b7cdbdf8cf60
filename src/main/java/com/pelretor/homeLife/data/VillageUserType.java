/*
 * Three user kinds, Owner, FamilyMember and Renter; serialized forms record each constant by name.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum VillageUserType implements Serializable {
    Owner, FamilyMember, Renter
}
