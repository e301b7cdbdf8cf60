/*
 * Three constants from NoAuth to AuthNameTel; Java serialization records each one by name.
 */
package com.pelretor.homeLife.data;

import java.io.Serializable;

public enum VillagePropertyPayAuthType implements Serializable {
    NoAuth, AuthName, AuthNameTel
}
