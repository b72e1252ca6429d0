/*
 * Maps each configurable Property to a Setting object that reads a value from, or writes a value
 * into, a DeviceInfo.DeviceSettings tree. Most entries are AdvertiserFieldSetting instances. Each
 * pairs a ListAccessor, which picks one advertiser list under settings.advertisers, with a
 * FieldAccessor, which reads or writes one field of the first element of that list. Generic
 * advertiser entries instead look up the element whose index field matches, and general-settings
 * and NFC entries work on settings.generalSettings directly. Write paths create missing
 * intermediate objects and lists as they go, while read paths expect that structure to exist
 * already. Every entry is registered once, in the static initializer, into the public settingsMap.
 */
package com.estimote.sdk.connection.internal;

import com.estimote.sdk.connection.internal.properties.BeaconType;
import com.estimote.sdk.beacon.ConditionalBroadcasting;
import com.estimote.sdk.beacon.DeviceInfo;
import com.estimote.sdk.nfc.EstimoteNdefMessage;
import com.estimote.sdk.nfc.EstimoteRecord;
import com.estimote.sdk.nfc.records.ApplicationRecord;
import com.estimote.sdk.nfc.records.UriRecord;
import com.estimote.sdk.bluetooth.utils.bytes.HexCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every member is static; nothing here depends on an instance.
 */
public class SettingsBinder {

  /**
   * Contract each settingsMap value fulfils: read returns the stored value as Object, and write
   * takes an Object that the implementation casts to the concrete type it stores. Passing the
   * wrong boxed type, for example a Double where a Float is cast, therefore ends in a
   * ClassCastException.
   */
  public static interface Setting {
    Object read(DeviceInfo.DeviceSettings settings);
    void write(DeviceInfo.DeviceSettings settings, Object value);
  }

  /**
   * Gets or sets one field of an advertiser of type D. AdvertiserFieldSetting accepts
   * FieldAccessor<T, ? super D>, so an accessor declared for BaseAdvertiser, such as
   * txPowerAccessor, can be reused with a list of any advertiser subtype.
   */
  private interface FieldAccessor<T, D extends DeviceInfo.BaseAdvertiser> {
    T read(D settings);
    void write(D settings, T value);
  }

  /**
   * Selects one advertiser list inside AdvertiserSettings and knows how to build a fresh element
   * for it. firstOrCreate calls create when a write finds the list empty.
   */
  private interface ListAccessor<T> {
    List<T> get(DeviceInfo.AdvertiserSettings settings);
    void set(DeviceInfo.AdvertiserSettings settings, List<T> value);
    T create();
  }

  /**
   * One ListAccessor per advertiser list field follows. Each get and set touches only its own
   * field, so a new advertiser kind needs its own instance here before it can be bound in the
   * static block.
   */
  private static final ListAccessor<DeviceInfo.IBeaconAdvertiser> iBeaconList = new ListAccessor<DeviceInfo.IBeaconAdvertiser>() {
    @Override
    public List<DeviceInfo.IBeaconAdvertiser> get(DeviceInfo.AdvertiserSettings settings) {
      return settings.iBeacon;
    }

    @Override
    public void set(DeviceInfo.AdvertiserSettings settings, List<DeviceInfo.IBeaconAdvertiser> value) {
      settings.iBeacon = value;
    }

    @Override
    public DeviceInfo.IBeaconAdvertiser create() {
      return new DeviceInfo.IBeaconAdvertiser();
    }
  };

  private static final ListAccessor<DeviceInfo.EddystoneUidAdvertiser> eddystoneUidList = new ListAccessor<DeviceInfo.EddystoneUidAdvertiser>() {
    @Override
    public List<DeviceInfo.EddystoneUidAdvertiser> get(DeviceInfo.AdvertiserSettings settings) {
      return settings.eddystoneUid;
    }

    @Override
    public void set(DeviceInfo.AdvertiserSettings settings, List<DeviceInfo.EddystoneUidAdvertiser> value) {
      settings.eddystoneUid = value;
    }

    @Override
    public DeviceInfo.EddystoneUidAdvertiser create() {
      return new DeviceInfo.EddystoneUidAdvertiser();
    }
  };

  private static final ListAccessor<DeviceInfo.EddystoneUrlAdvertiser> eddystoneUrlList = new ListAccessor<DeviceInfo.EddystoneUrlAdvertiser>() {
    @Override
    public List<DeviceInfo.EddystoneUrlAdvertiser> get(DeviceInfo.AdvertiserSettings settings) {
      return settings.eddystoneUrl;
    }

    @Override
    public void set(DeviceInfo.AdvertiserSettings settings, List<DeviceInfo.EddystoneUrlAdvertiser> value) {
      settings.eddystoneUrl = value;
    }

    @Override
    public DeviceInfo.EddystoneUrlAdvertiser create() {
      return new DeviceInfo.EddystoneUrlAdvertiser();
    }
  };

  /**
   * The telemetry and location lists hold plain BaseAdvertiser elements, so create builds a
   * BaseAdvertiser. Only the shared enabled, interval and power accessors are bound to these
   * lists.
   */
  private static final ListAccessor<DeviceInfo.BaseAdvertiser> eddystoneTelemetryList = new ListAccessor<DeviceInfo.BaseAdvertiser>() {
    @Override
    public List<DeviceInfo.BaseAdvertiser> get(DeviceInfo.AdvertiserSettings settings) {
      return settings.eddystoneTelemetry;
    }

    @Override
    public void set(DeviceInfo.AdvertiserSettings settings, List<DeviceInfo.BaseAdvertiser> value) {
      settings.eddystoneTelemetry = value;
    }

    @Override
    public DeviceInfo.BaseAdvertiser create() {
      return new DeviceInfo.BaseAdvertiser();
    }
  };

  private static final ListAccessor<DeviceInfo.EddystoneEidAdvertiser> eddystoneEidList = new ListAccessor<DeviceInfo.EddystoneEidAdvertiser>() {
    @Override
    public List<DeviceInfo.EddystoneEidAdvertiser> get(DeviceInfo.AdvertiserSettings settings) {
      return settings.eddystoneEid;
    }

    @Override
    public void set(DeviceInfo.AdvertiserSettings settings, List<DeviceInfo.EddystoneEidAdvertiser> value) {
      settings.eddystoneEid = value;
    }

    @Override
    public DeviceInfo.EddystoneEidAdvertiser create() {
      return new DeviceInfo.EddystoneEidAdvertiser();
    }
  };

  private static final ListAccessor<DeviceInfo.BaseAdvertiser> estimoteTelemetryList = new ListAccessor<DeviceInfo.BaseAdvertiser>() {
    @Override
    public List<DeviceInfo.BaseAdvertiser> get(DeviceInfo.AdvertiserSettings settings) {
      return settings.estimoteTelemetry;
    }

    @Override
    public void set(DeviceInfo.AdvertiserSettings settings, List<DeviceInfo.BaseAdvertiser> value) {
      settings.estimoteTelemetry = value;
    }

    @Override
    public DeviceInfo.BaseAdvertiser create() {
      return new DeviceInfo.BaseAdvertiser();
    }
  };

  private static final ListAccessor<DeviceInfo.BaseAdvertiser> estimoteLocationList = new ListAccessor<DeviceInfo.BaseAdvertiser>() {
    @Override
    public List<DeviceInfo.BaseAdvertiser> get(DeviceInfo.AdvertiserSettings settings) {
      return settings.estimoteLocation;
    }

    @Override
    public void set(DeviceInfo.AdvertiserSettings settings, List<DeviceInfo.BaseAdvertiser> value) {
      settings.estimoteLocation = value;
    }

    @Override
    public DeviceInfo.BaseAdvertiser create() {
      return new DeviceInfo.BaseAdvertiser();
    }
  };

  private static final ListAccessor<DeviceInfo.NearableAdvertiser> nearableList = new ListAccessor<DeviceInfo.NearableAdvertiser>() {
    @Override
    public List<DeviceInfo.NearableAdvertiser> get(DeviceInfo.AdvertiserSettings settings) {
      return settings.nearable;
    }

    @Override
    public void set(DeviceInfo.AdvertiserSettings settings, List<DeviceInfo.NearableAdvertiser> value) { settings.nearable = value; }

    @Override
    public DeviceInfo.NearableAdvertiser create() {
      return new DeviceInfo.NearableAdvertiser();
    }
  };

  /**
   * ConnectivitySettings is used as D in AdvertiserFieldSetting, so it must be a BaseAdvertiser
   * subtype for this to compile. That lets the shared interval and power accessors apply to it
   * alongside its own connect flags.
   */
  private static final ListAccessor<DeviceInfo.ConnectivitySettings> connectivityList = new ListAccessor<DeviceInfo.ConnectivitySettings>() {
    @Override
    public List<DeviceInfo.ConnectivitySettings> get(DeviceInfo.AdvertiserSettings settings) { return settings.connectivity; }

    @Override
    public void set(DeviceInfo.AdvertiserSettings settings, List<DeviceInfo.ConnectivitySettings> value) { settings.connectivity = value; }

    @Override
    public DeviceInfo.ConnectivitySettings create() { return new DeviceInfo.ConnectivitySettings(); }
  };

  /**
   * Shared accessors for fields declared on BaseAdvertiser. Each is bound to several lists in the
   * static block, so changing one changes every property that uses it.
   */
  private static final FieldAccessor<Integer, DeviceInfo.BaseAdvertiser> txPowerAccessor = new FieldAccessor<Integer, DeviceInfo.BaseAdvertiser>() {
    @Override
    public Integer read(DeviceInfo.BaseAdvertiser ibeacon) {
      return ibeacon.power;
    }

    @Override
    public void write(DeviceInfo.BaseAdvertiser ibeacon, Integer value) {
      ibeacon.power = value;
    }
  };

  private static final FieldAccessor<Integer, DeviceInfo.BaseAdvertiser> advertisingIntervalAccessor = new FieldAccessor<Integer, DeviceInfo.BaseAdvertiser>() {
    @Override
    public Integer read(DeviceInfo.BaseAdvertiser settings) {
      return settings.interval;
    }

    @Override
    public void write(DeviceInfo.BaseAdvertiser settings, Integer value) {
      settings.interval = value;
    }
  };

  /**
   * Unlike the shared accessors around it, this one is declared for NearableAdvertiser and can
   * only be paired with nearableList.
   */
  private static final FieldAccessor<BeaconType, DeviceInfo.NearableAdvertiser> broadcastingSchemeAccessor = new FieldAccessor<BeaconType, DeviceInfo.NearableAdvertiser>() {
    @Override
    public BeaconType read(DeviceInfo.NearableAdvertiser nearable) {
      return nearable.broadcastingScheme;
    }

    @Override
    public void write(DeviceInfo.NearableAdvertiser nearable, BeaconType value) {
      nearable.broadcastingScheme = value;
    }
  };

  private static final FieldAccessor<Boolean, DeviceInfo.BaseAdvertiser> enabledAccessor = new FieldAccessor<Boolean, DeviceInfo.BaseAdvertiser>() {
    @Override
    public Boolean read(DeviceInfo.BaseAdvertiser settings) {
      return settings.enabled;
    }

    @Override
    public void write(DeviceInfo.BaseAdvertiser settings, Boolean value) {
      settings.enabled = value;
    }
  };

  /**
   * Binds a property to one field of the first advertiser in one list. The pairing of list and
   * field is fixed at construction; read and write receive the whole DeviceSettings and navigate
   * down through advertisers themselves.
   */
  private static class AdvertiserFieldSetting<T, D extends DeviceInfo.BaseAdvertiser> implements Setting {

    private FieldAccessor<T, ? super D> fieldAccessor;

    private ListAccessor<D> listAccessor;

    public AdvertiserFieldSetting(ListAccessor<D> listAccessor, FieldAccessor<T, ? super D> fieldAccessor) {
      this.fieldAccessor = fieldAccessor;
      this.listAccessor = listAccessor;
    }

    /**
     * Read creates nothing. advertisers must be set and the chosen list must be non-null and
     * non-empty, otherwise the navigation throws NullPointerException or
     * IndexOutOfBoundsException. Only element 0 is consulted, even when the list holds more
     * advertisers.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object read(DeviceInfo.DeviceSettings from) {
      // reads from the first advertiser of this kind
      D record = listAccessor.get(from.advertisers).get(0);
      return fieldAccessor.read(record);
    }

    /**
     * The cast to T is unchecked because of erasure. A value of the wrong type is caught only when
     * the accessor's bridge method casts it, which throws ClassCastException inside
     * fieldAccessor.write after any missing containers have already been created.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void write(DeviceInfo.DeviceSettings to, Object value) {
      // Builds the path top-down so the write works on an empty DeviceSettings: first
      // AdvertiserSettings, then the list, then its first element.
      if (to.advertisers == null) to.advertisers = new DeviceInfo.AdvertiserSettings();
      List<D> list = listAccessor.get(to.advertisers);
      // The new list is stored back through set before use, so the element that firstOrCreate adds
      // lands in the settings tree and not in a detached list.
      if (list == null) {
        listAccessor.set(to.advertisers, list = new ArrayList<D>());
      }
      // Example: writing IBEACON_MAJOR = 7 to empty settings creates AdvertiserSettings, an empty
      // iBeacon list, and one IBeaconAdvertiser with index 1 whose major becomes 7. A later
      // IBEACON_MINOR write reuses that same element.
      fieldAccessor.write(firstOrCreate(list, listAccessor), (T) value);
    }
  }

  /**
   * Returns element 0 of the list, or appends a newly created element and returns it when the list
   * is empty. The list changes only in the empty case.
   */
  private static <T extends DeviceInfo.BaseAdvertiser> T firstOrCreate(List<T> list, ListAccessor<T> listAccessor) {
    T out;
    if (list.isEmpty()) {
      list.add(out = listAccessor.create());
      // New advertisers get index 1, the same 1-based numbering the generic advertiser helpers use
      // for their first instance.
      out.index = 1;
    } else {
      out = list.get(0);
    }

    return out;
  }

  /**
   * Insertion-ordered, so iterating the map yields properties in the order they are registered
   * below. The field is public, static and non-final, so outside code can add, replace or remove
   * entries at any time. A repeated put with the same key silently replaces the earlier Setting.
   */
  public static Map<Property, Setting> settingsMap = new LinkedHashMap<>();

  static {
    // With the diamond, D is inferred from the list (IBeaconAdvertiser here), and the
    // BaseAdvertiser enabled accessor fits through the ? super D bound.
    settingsMap.put(Property.IBEACON_ENABLE, new AdvertiserFieldSetting<>(iBeaconList, enabledAccessor));
    settingsMap.put(Property.IBEACON_UUID, new AdvertiserFieldSetting<UUID, DeviceInfo.IBeaconAdvertiser>(iBeaconList, new FieldAccessor<UUID, DeviceInfo.IBeaconAdvertiser>() {
      @Override
      public UUID read(DeviceInfo.IBeaconAdvertiser ibeacon) {
        return ibeacon.uuid;
      }

      @Override
      public void write(DeviceInfo.IBeaconAdvertiser ibeacon, UUID value) {
        ibeacon.uuid = value;
      }
    }));
    settingsMap.put(Property.IBEACON_MAJOR, new AdvertiserFieldSetting<Integer, DeviceInfo.IBeaconAdvertiser>(iBeaconList, new FieldAccessor<Integer, DeviceInfo.IBeaconAdvertiser>() {
      @Override
      public Integer read(DeviceInfo.IBeaconAdvertiser from) {
        return from.major;
      }

      @Override
      public void write(DeviceInfo.IBeaconAdvertiser to, Integer value) {
        to.major = value;
      }
    }));
    settingsMap.put(Property.IBEACON_MINOR, new AdvertiserFieldSetting<Integer, DeviceInfo.IBeaconAdvertiser>(iBeaconList, new FieldAccessor<Integer, DeviceInfo.IBeaconAdvertiser>() {
      @Override
      public Integer read(DeviceInfo.IBeaconAdvertiser from) {
        return from.minor;
      }

      @Override
      public void write(DeviceInfo.IBeaconAdvertiser to, Integer value) {
        to.minor = value;
      }
    }));
    settingsMap.put(Property.IBEACON_NON_STRICT_MODE, new AdvertiserFieldSetting<Boolean, DeviceInfo.IBeaconAdvertiser>(iBeaconList, new FieldAccessor<Boolean, DeviceInfo.IBeaconAdvertiser>() {
      @Override
      public Boolean read(DeviceInfo.IBeaconAdvertiser from) {
        return from.nonStrictMode;
      }

      @Override
      public void write(DeviceInfo.IBeaconAdvertiser to, Boolean value) {
        to.nonStrictMode = value;
      }
    }));
    settingsMap.put(Property.IBEACON_ADVERTISING_INTERVAL, new AdvertiserFieldSetting<>(iBeaconList, advertisingIntervalAccessor));
    settingsMap.put(Property.IBEACON_TX_POWER, new AdvertiserFieldSetting<>(iBeaconList, txPowerAccessor));
    // The security sub-object is created lazily on write. Read dereferences it directly, so
    // reading either secure-UUID property needs security to be present on the first iBeacon
    // advertiser.
    settingsMap.put(Property.IBEACON_SECURE_UUID_ENABLE, new AdvertiserFieldSetting<Boolean, DeviceInfo.IBeaconAdvertiser>(iBeaconList, new FieldAccessor<Boolean, DeviceInfo.IBeaconAdvertiser>() {
      @Override
      public Boolean read(DeviceInfo.IBeaconAdvertiser from) {
        return from.security.enabled;
      }

      @Override
      public void write(DeviceInfo.IBeaconAdvertiser to, Boolean value) {
        // Both security writes share this guard, so whichever of the flag or the scaler is set
        // first, the result is one SecuritySettings holding both values.
        if (to.security == null) to.security = new DeviceInfo.SecuritySettings();
        to.security.enabled = value;
      }
    }));
    settingsMap.put(Property.IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER, new AdvertiserFieldSetting<Integer, DeviceInfo.IBeaconAdvertiser>(iBeaconList, new FieldAccessor<Integer, DeviceInfo.IBeaconAdvertiser>() {
      @Override
      public Integer read(DeviceInfo.IBeaconAdvertiser from) {
        return from.security.intervalScaler;
      }

      @Override
      public void write(DeviceInfo.IBeaconAdvertiser to, Integer value) {
        if (to.security == null) to.security = new DeviceInfo.SecuritySettings();
        to.security.intervalScaler = value;
      }
    }));
    settingsMap.put(Property.EDDYSTONE_UID_ENABLE, new AdvertiserFieldSetting<>(eddystoneUidList, enabledAccessor));
    settingsMap.put(Property.EDDYSTONE_UID_INSTANCE_ID, new AdvertiserFieldSetting<String, DeviceInfo.EddystoneUidAdvertiser>(eddystoneUidList, new FieldAccessor<String, DeviceInfo.EddystoneUidAdvertiser>() {
      @Override
      public String read(DeviceInfo.EddystoneUidAdvertiser from) {
        return from.instance;
      }

      @Override
      public void write(DeviceInfo.EddystoneUidAdvertiser to, String value) {
        to.instance = value;
      }
    }));
    settingsMap.put(Property.EDDYSTONE_UID_NAMESPACE_ID, new AdvertiserFieldSetting<String, DeviceInfo.EddystoneUidAdvertiser>(eddystoneUidList, new FieldAccessor<String, DeviceInfo.EddystoneUidAdvertiser>() {
      @Override
      public String read(DeviceInfo.EddystoneUidAdvertiser from) {
        return from.namespace;
      }

      @Override
      public void write(DeviceInfo.EddystoneUidAdvertiser to, String value) {
        to.namespace = value;
      }
    }));
    settingsMap.put(Property.EDDYSTONE_UID_ADVERTISING_INTERVAL, new AdvertiserFieldSetting<>(eddystoneUidList, advertisingIntervalAccessor));
    settingsMap.put(Property.EDDYSTONE_UID_TX_POWER, new AdvertiserFieldSetting<>(eddystoneUidList, txPowerAccessor));
    settingsMap.put(Property.EDDYSTONE_URL_ENABLE, new AdvertiserFieldSetting<>(eddystoneUrlList, enabledAccessor));
    settingsMap.put(Property.EDDYSTONE_URL_DATA, new AdvertiserFieldSetting<String, DeviceInfo.EddystoneUrlAdvertiser>(eddystoneUrlList, new FieldAccessor<String, DeviceInfo.EddystoneUrlAdvertiser>() {
      @Override
      public String read(DeviceInfo.EddystoneUrlAdvertiser from) {
        return from.url;
      }

      @Override
      public void write(DeviceInfo.EddystoneUrlAdvertiser to, String value) {
        to.url = value;
      }
    }));
    settingsMap.put(Property.EDDYSTONE_URL_ADVERTISING_INTERVAL, new AdvertiserFieldSetting<>(eddystoneUrlList, advertisingIntervalAccessor));
    settingsMap.put(Property.EDDYSTONE_URL_TX_POWER, new AdvertiserFieldSetting<>(eddystoneUrlList, txPowerAccessor));
    settingsMap.put(Property.EDDYSTONE_EID_ENABLE, new AdvertiserFieldSetting<>(eddystoneEidList, enabledAccessor));
    settingsMap.put(Property.EDDYSTONE_EID_ADVERTISING_INTERVAL, new AdvertiserFieldSetting<>(eddystoneEidList, advertisingIntervalAccessor));
    settingsMap.put(Property.EDDYSTONE_EID_TX_POWER, new AdvertiserFieldSetting<>(eddystoneEidList, txPowerAccessor));
    settingsMap.put(Property.EDDYSTONE_EID_ROTATION_PERIOD_SCALER, new AdvertiserFieldSetting<Integer, DeviceInfo.EddystoneEidAdvertiser>(eddystoneEidList, new FieldAccessor<Integer, DeviceInfo.EddystoneEidAdvertiser>() {
      @Override
      public Integer read(DeviceInfo.EddystoneEidAdvertiser from) {
        return from.intervalScaler;
      }

      @Override
      public void write(DeviceInfo.EddystoneEidAdvertiser to, Integer value) {
        to.intervalScaler = value;
      }
    }));
    settingsMap.put(Property.EDDYSTONE_EID_IDENTITY_KEY, new AdvertiserFieldSetting<String, DeviceInfo.EddystoneEidAdvertiser>(eddystoneEidList, new FieldAccessor<String, DeviceInfo.EddystoneEidAdvertiser>() {
      @Override
      public String read(DeviceInfo.EddystoneEidAdvertiser from) {
        return from.identityKey;
      }

      @Override
      public void write(DeviceInfo.EddystoneEidAdvertiser to, String value) {
        to.identityKey = value;
      }
    }));
    settingsMap.put(Property.EDDYSTONE_TLM_ENABLE, new AdvertiserFieldSetting<>(eddystoneTelemetryList, enabledAccessor));
    settingsMap.put(Property.EDDYSTONE_TLM_ADVERTISING_INTERVAL, new AdvertiserFieldSetting<>(eddystoneTelemetryList, advertisingIntervalAccessor));
    settingsMap.put(Property.EDDYSTONE_TLM_TX_POWER, new AdvertiserFieldSetting<>(eddystoneTelemetryList, txPowerAccessor));
    // Generic advertisers are looked up by their index field, not by position in the list.
    // Property instance N maps to index N + 1: INSTANCE_0 uses index 1, INSTANCE_1 index 2 and
    // INSTANCE_2 index 3.
    settingsMap.put(Property.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        DeviceInfo.GenericAdvertiser advertiser = findGenericAdvertiser(from, 1);
        // The payload is kept in the settings as a hex string. Read converts it to a byte array
        // through HexCodec and write converts the given byte array back, so callers of the data
        // properties exchange byte[] values. Read needs a matching advertiser, because
        // findGenericAdvertiser returns null when none has the index.
        return HexCodec.decodeHex(advertiser.payload).toByteArray();
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        DeviceInfo.GenericAdvertiser advertiser = getOrCreateGenericAdvertiser(to, 1);
        // The cast runs after getOrCreateGenericAdvertiser, so a value that is not a byte[] throws
        // ClassCastException after the advertiser may already have been added to the list.
        advertiser.payload = HexCodec.of((byte []) value).hex();
      }
    });
    // Interval and power entries return the advertiser field as is on read; on write they cast the
    // value to Integer, so a Long or Short fails.
    settingsMap.put(Property.GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        DeviceInfo.GenericAdvertiser advertiser = findGenericAdvertiser(from, 1);
        return advertiser.interval;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        DeviceInfo.GenericAdvertiser advertiser = getOrCreateGenericAdvertiser(to, 1);
        advertiser.interval = (Integer) value;
      }
    });
    settingsMap.put(Property.GENERIC_ADVERTISER_INSTANCE_0_TX_POWER, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        DeviceInfo.GenericAdvertiser advertiser = findGenericAdvertiser(from, 1);
        return advertiser.power;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        DeviceInfo.GenericAdvertiser advertiser = getOrCreateGenericAdvertiser(to, 1);
        advertiser.power = (Integer) value;
      }
    });
    settingsMap.put(Property.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        DeviceInfo.GenericAdvertiser advertiser = findGenericAdvertiser(from, 2);
        return HexCodec.decodeHex(advertiser.payload).toByteArray();
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        DeviceInfo.GenericAdvertiser advertiser = getOrCreateGenericAdvertiser(to, 2);
        advertiser.payload = HexCodec.of((byte []) value).hex();
      }
    });
    settingsMap.put(Property.GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        DeviceInfo.GenericAdvertiser advertiser = findGenericAdvertiser(from, 2);
        return advertiser.interval;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        DeviceInfo.GenericAdvertiser advertiser = getOrCreateGenericAdvertiser(to, 2);
        advertiser.interval = (Integer) value;
      }
    });
    settingsMap.put(Property.GENERIC_ADVERTISER_INSTANCE_1_TX_POWER, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        DeviceInfo.GenericAdvertiser advertiser = findGenericAdvertiser(from, 2);
        return advertiser.power;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        DeviceInfo.GenericAdvertiser advertiser = getOrCreateGenericAdvertiser(to, 2);
        advertiser.power = (Integer) value;
      }
    });
    settingsMap.put(Property.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        DeviceInfo.GenericAdvertiser advertiser = findGenericAdvertiser(from, 3);
        return HexCodec.decodeHex(advertiser.payload).toByteArray();
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        DeviceInfo.GenericAdvertiser advertiser = getOrCreateGenericAdvertiser(to, 3);
        advertiser.payload = HexCodec.of((byte []) value).hex();
      }
    });
    settingsMap.put(Property.GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        DeviceInfo.GenericAdvertiser advertiser = findGenericAdvertiser(from, 3);
        return advertiser.interval;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        DeviceInfo.GenericAdvertiser advertiser = getOrCreateGenericAdvertiser(to, 3);
        advertiser.interval = (Integer) value;
      }
    });
    settingsMap.put(Property.GENERIC_ADVERTISER_INSTANCE_2_TX_POWER, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        DeviceInfo.GenericAdvertiser advertiser = findGenericAdvertiser(from, 3);
        return advertiser.power;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        DeviceInfo.GenericAdvertiser advertiser = getOrCreateGenericAdvertiser(to, 3);
        advertiser.power = (Integer) value;
      }
    });
    settingsMap.put(Property.CONNECTIVITY_ADVERTISING_INTERVAL, new AdvertiserFieldSetting<>(connectivityList, advertisingIntervalAccessor));
    settingsMap.put(Property.CONNECTIVITY_TX_POWER, new AdvertiserFieldSetting<>(connectivityList, txPowerAccessor));
    settingsMap.put(Property.TELEMETRY_EN, new AdvertiserFieldSetting<>(estimoteTelemetryList, enabledAccessor));
    settingsMap.put(Property.TELEMETRY_ADVERTISING_INTERVAL, new AdvertiserFieldSetting<>(estimoteTelemetryList, advertisingIntervalAccessor));
    settingsMap.put(Property.TELEMETRY_TX_POWER, new AdvertiserFieldSetting<>(estimoteTelemetryList, txPowerAccessor));
    settingsMap.put(Property.LOCATION_EN, new AdvertiserFieldSetting<>(estimoteLocationList, enabledAccessor));
    settingsMap.put(Property.LOCATION_ADVERTISING_INTERVAL, new AdvertiserFieldSetting<>(estimoteLocationList, advertisingIntervalAccessor));
    settingsMap.put(Property.LOCATION_TX_POWER, new AdvertiserFieldSetting<>(estimoteLocationList, txPowerAccessor));
    settingsMap.put(Property.NEARABLE_BROADCASTING_SCHEME, new AdvertiserFieldSetting<>(nearableList, broadcastingSchemeAccessor));
    settingsMap.put(Property.NEARABLE_INTERVAL, new AdvertiserFieldSetting<>(nearableList, advertisingIntervalAccessor));
    settingsMap.put(Property.NEARABLE_TX_POWER, new AdvertiserFieldSetting<>(nearableList, txPowerAccessor));
    settingsMap.put(Property.NEARABLE_UUID, new AdvertiserFieldSetting<>(nearableList, new FieldAccessor<UUID, DeviceInfo.NearableAdvertiser>() {
      @Override
      public UUID read(DeviceInfo.NearableAdvertiser settings) {
        return settings.uuid;
      }

      @Override
      public void write(DeviceInfo.NearableAdvertiser settings, UUID value) {
        settings.uuid = value;
      }
    }));
    settingsMap.put(Property.NEARABLE_MINOR, new AdvertiserFieldSetting<>(nearableList, new FieldAccessor<Integer, DeviceInfo.NearableAdvertiser>() {
      @Override
      public Integer read(DeviceInfo.NearableAdvertiser settings) {
        return settings.minor;
      }

      @Override
      public void write(DeviceInfo.NearableAdvertiser settings, Integer value) {
        settings.minor = value;
      }
    }));
    settingsMap.put(Property.NEARABLE_MAJOR, new AdvertiserFieldSetting<>(nearableList, new FieldAccessor<Integer, DeviceInfo.NearableAdvertiser>() {
      @Override
      public Integer read(DeviceInfo.NearableAdvertiser settings) {
        return settings.major;
      }

      @Override
      public void write(DeviceInfo.NearableAdvertiser settings, Integer value) {
        settings.major = value;
      }
    }));
    settingsMap.put(Property.NEARABLE_EDDYSTONE_URL, new AdvertiserFieldSetting<>(nearableList, new FieldAccessor<String, DeviceInfo.NearableAdvertiser>() {
      @Override
      public String read(DeviceInfo.NearableAdvertiser settings) {
        return settings.eddystoneUrl;
      }

      @Override
      public void write(DeviceInfo.NearableAdvertiser settings, String value) {
        settings.eddystoneUrl = value;
      }
    }));

    // The general-settings entries below act on settings.generalSettings rather than an advertiser
    // list. Each write creates GeneralSettings if it is null, while each read expects it to exist
    // and throws NullPointerException otherwise.
    settingsMap.put(Property.MOTION_DETECTION_ENABLE, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        return from.generalSettings.motionDetection;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        if (to.generalSettings == null) to.generalSettings = new DeviceInfo.GeneralSettings();
        to.generalSettings.motionDetection = (Boolean) value;
      }
    });
    settingsMap.put(Property.DARK_TO_SLEEP_ENABLE, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        return from.generalSettings.darkToSleepEnabled;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        if (to.generalSettings == null) to.generalSettings = new DeviceInfo.GeneralSettings();
        to.generalSettings.darkToSleepEnabled = (Boolean) value;
      }
    });
    settingsMap.put(Property.DARK_TO_SLEEP_THRESHOLD, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        return from.generalSettings.darkToSleepThreshold;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        if (to.generalSettings == null) to.generalSettings = new DeviceInfo.GeneralSettings();
        // The cast is to Float, so the caller must pass a Float. 0.5f is stored, but a Double 0.5
        // throws ClassCastException after generalSettings has already been created.
        to.generalSettings.darkToSleepThreshold = (Float) value;
      }
    });
    settingsMap.put(Property.CONDITIONAL_BROADCASTING, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        return from.generalSettings.conditionalBroadcasting;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        if (to.generalSettings == null) to.generalSettings = new DeviceInfo.GeneralSettings();
        // The given ConditionalBroadcasting object is stored as is, with no conversion.
        to.generalSettings.conditionalBroadcasting = (ConditionalBroadcasting) value;
      }
    });
    settingsMap.put(Property.FLIP_TO_SLEEP_ENABLE, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        return from.generalSettings.flipToSleepEnabled;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        if (to.generalSettings == null) to.generalSettings = new DeviceInfo.GeneralSettings();
        to.generalSettings.flipToSleepEnabled = (Boolean) value;
      }
    });
    settingsMap.put(Property.MOTION_ONLY_ADVERTISING_ENABLE, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        return from.generalSettings.motionOnlyEnabled;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        if (to.generalSettings == null) to.generalSettings = new DeviceInfo.GeneralSettings();
        to.generalSettings.motionOnlyEnabled = (Boolean) value;
      }
    });
    settingsMap.put(Property.SMART_POWER_MODE_ENABLE, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        return from.generalSettings.smartPowerModeEnabled;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        if (to.generalSettings == null) to.generalSettings = new DeviceInfo.GeneralSettings();
        to.generalSettings.smartPowerModeEnabled = (Boolean) value;
      }
    });
    settingsMap.put(Property.TEMPERATURE_OFFSET, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        return from.generalSettings.temperatureOffset;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        if (to.generalSettings == null) to.generalSettings = new DeviceInfo.GeneralSettings();
        to.generalSettings.temperatureOffset = (Float) value;
      }
    });
    settingsMap.put(Property.EDDYSTONE_CONFIGURATION_SERVICE_ENABLE, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        return from.generalSettings.eddystoneConfigurationServiceEnabled;
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        if (to.generalSettings == null) to.generalSettings = new DeviceInfo.GeneralSettings();
        to.generalSettings.eddystoneConfigurationServiceEnabled = (Boolean) value;
      }
    });
    // Converts between the stored list of NfcRecord type/data pairs and an EstimoteNdefMessage of
    // EstimoteRecord objects.
    settingsMap.put(Property.NFC_DATA, new Setting() {
      @Override
      public Object read(DeviceInfo.DeviceSettings from) {
        List<EstimoteRecord> onDevice = new ArrayList<>();

        // Requires both generalSettings and its nfcRecords list to be set. An empty list yields a
        // message with no records.
        for (DeviceInfo.NfcRecord record : from.generalSettings.nfcRecords) {
          // Only the two listed record types are rebuilt; a stored record of any other type is
          // skipped. So a record that write kept through its raw-payload branch does not come back
          // on read.
          switch (record.type) {
            case ANDROID_PACKAGE:
              onDevice.add(EstimoteRecord.createApplicationRecord(record.data));
              break;
            case URI:
              onDevice.add(EstimoteRecord.createUriRecord(record.data));
              break;
          }
        }

        // toArray with a zero-length array lets the list allocate a correctly sized EstimoteRecord
        // array.
        return new EstimoteNdefMessage(onDevice.toArray(new EstimoteRecord[0]));
      }

      @Override
      public void write(DeviceInfo.DeviceSettings to, Object value) {
        if (to.generalSettings == null) to.generalSettings = new DeviceInfo.GeneralSettings();

        // The list is replaced, not appended to, so a write overwrites every previously stored NFC
        // record with exactly those in the message, in its order.
        to.generalSettings.nfcRecords = new ArrayList<>();
        for (EstimoteRecord record : ((EstimoteNdefMessage) value).getRecords()) {
          DeviceInfo.NfcRecord nfcRecord = new DeviceInfo.NfcRecord();
          nfcRecord.type = record.getRecordType();

          // For the two known record kinds the stored data is the package name or URI string. This
          // matches what read passes to createApplicationRecord and createUriRecord.
          if (record instanceof ApplicationRecord) {
            nfcRecord.data = ((ApplicationRecord) record).getPackageName();
          } else if (record instanceof UriRecord) {
            nfcRecord.data = ((UriRecord) record).getUriString();
          } else {
            // Other records keep their raw NDEF payload, decoded with the platform default charset
            // because String(byte[]) is called without a charset argument.
            String payload = new String(record.getNdefRecord().getPayload());
            nfcRecord.data = payload;
          }

          to.generalSettings.nfcRecords.add(nfcRecord);
        }
      }
    });

    // Both connect flags live on the first ConnectivitySettings element, the same element whose
    // interval and power the CONNECTIVITY properties bind.
    settingsMap.put(Property.SHAKE_TO_CONNECT_ENABLE, new AdvertiserFieldSetting<>(connectivityList, new FieldAccessor<Boolean, DeviceInfo.ConnectivitySettings>() {
      @Override
      public Boolean read(DeviceInfo.ConnectivitySettings from) {
        return from.shakeToConnectEnabled;
      }

      @Override
      public void write(DeviceInfo.ConnectivitySettings to, Boolean value) {
        to.shakeToConnectEnabled = value;
      }
    }));
    settingsMap.put(Property.NEAR_TO_CONNECT_ENABLE, new AdvertiserFieldSetting<>(connectivityList, new FieldAccessor<Boolean, DeviceInfo.ConnectivitySettings>() {
      @Override
      public Boolean read(DeviceInfo.ConnectivitySettings from) {
        return from.nearToConnectEnabled;
      }

      @Override
      public void write(DeviceInfo.ConnectivitySettings to, Boolean value) {
        to.nearToConnectEnabled = value;
      }
    }));
  }

  /**
   * Linear search of advertisers.generic for the element whose index equals the argument. Returns
   * null when advertisers is null or no element matches, and throws NullPointerException if
   * advertisers is set but generic is null. Callers in the static block dereference the result
   * immediately, so reading a generic property needs the advertiser to exist.
   */
  private static DeviceInfo.GenericAdvertiser findGenericAdvertiser(DeviceInfo.DeviceSettings from, int index) {
    if (from.advertisers == null) return null;

    DeviceInfo.GenericAdvertiser genericAdvertiser = null;
    for (DeviceInfo.GenericAdvertiser advertiser : from.advertisers.generic) {
      // The first match wins; a later element with the same index is never returned.
      if (advertiser.index == index) {
        genericAdvertiser = advertiser;
        break;
      }
    }
    return genericAdvertiser;
  }

  /**
   * Write-side counterpart of findGenericAdvertiser: it creates AdvertiserSettings and the generic
   * list if missing, then returns the element with the given index, appending a new one when none
   * matches.
   */
  private static DeviceInfo.GenericAdvertiser getOrCreateGenericAdvertiser(DeviceInfo.DeviceSettings to, int index) {
    if (to.advertisers == null) to.advertisers = new DeviceInfo.AdvertiserSettings();
    if (to.advertisers.generic == null) to.advertisers.generic = new ArrayList<>();

    DeviceInfo.GenericAdvertiser genericAdvertiser = null;
    for (DeviceInfo.GenericAdvertiser advertiser : to.advertisers.generic) {
      if (advertiser.index == index) {
        genericAdvertiser = advertiser;
        break;
      }
    }

    // Example: with generic holding indexes 1 and 3, a call for index 2 finds nothing and appends
    // a third element with index 2. The list order is then 1, 3, 2, which does not matter because
    // lookups go by index, not position.
    if (genericAdvertiser == null) {
      to.advertisers.generic.add(genericAdvertiser = new DeviceInfo.GenericAdvertiser());
      genericAdvertiser.index = index;
    }

    return genericAdvertiser;
  }
}
