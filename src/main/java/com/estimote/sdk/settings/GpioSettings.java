/*
 * Exposes the device's four GPIO pins. Each pin has its own pull-mode property, but the port data
 * and the interrupt enables are each stored as one shared byte, one bit per pin, with the bit
 * index taken from the pin's ordinal. Per-pin readers fetch the byte and test that pin's bit.
 * Per-pin writers first read the byte, set or clear only that pin's bit, write the whole byte
 * back, and then report the requested bit as the result. The whole-byte accessors, `data()` and
 * `dataNotify()`, bypass the bit logic.
 */
package com.estimote.sdk.settings;

import com.estimote.sdk.connection.internal.CharacteristicWriter;
import com.estimote.sdk.connection.internal.DeviceConnection;
import com.estimote.sdk.connection.internal.DeviceSettingsService;
import com.estimote.sdk.connection.internal.Property;
import com.estimote.sdk.connection.internal.PropertyReader;
import com.estimote.sdk.connection.internal.SettingsFactory;
import com.estimote.sdk.n.exception.EstimoteException;

public class GpioSettings {

  private final SettingsFactory connection;

  GpioSettings(SettingsFactory connection) {
    this.connection = connection;
  }

  /**
   * The pin's ordinal indexes the key array, so the order of `GpioPin` constants must match the
   * array order. For example, `GPIO_2` has ordinal 2 and maps to `GPIO_NUMBER_2_CONFIG`. A `null`
   * pin returns `null` instead of a setting.
   */
  public WritableSetting<GpioPullMode> config(GpioPin gpioPin) {
    Property[] gpioConfigKeys = {
        Property.GPIO_NUMBER_0_CONFIG,
        Property.GPIO_NUMBER_1_CONFIG,
        Property.GPIO_NUMBER_2_CONFIG,
        Property.GPIO_NUMBER_3_CONFIG
    };
    return gpioPin == null ? null
        : connection.newBuilder(gpioConfigKeys[gpioPin.ordinal()])
          .defaultRead()
          .defaultWrite()
          .build();
  }

  public WritableSetting<Boolean> data(GpioPin gpioPin) {
    // The double cast relabels the byte-valued port property as `Property<Boolean>` so the
    // builder's type matches the custom reader and writer. Those two handle the byte and bit
    // conversion themselves.
    return connection.newBuilder((Property<Boolean>) (Property) Property.GPIO_PORT_DATA)
        .read(new GpioDataReader(gpioPin))
        .write(new GpioDataWriter(gpioPin))
        .build();
  }

  public WritableSetting<Boolean> interrupt(GpioPin gpioPin) {
    return connection.newBuilder((Property<Boolean>) (Property) Property.GPIO_INTERRUPT_ENABLE)
        .read(new GpioInterruptReader(gpioPin))
        .write(new GpioInterruptWriter(gpioPin))
        .build();
  }

  /**
   * Built as notifiable, so the result is a `StateSetting` whose listeners receive the whole port
   * byte on each change.
   */
  public StateSetting<Byte> dataNotify() {
    return connection.newBuilder(Property.GPIO_PORT_DATA)
        .defaultRead()
        .buildNotifiable();
  }

  /**
   * Whole-byte access overwrites all four pins' data bits in one write.
   */
  public WritableSetting<Byte> data() {
    return connection.newBuilder(Property.GPIO_PORT_DATA)
        .defaultRead()
        .defaultWrite()
        .build();
  }

  /**
   * The constant order is the bit order: `GPIO_0` is bit 0 and `GPIO_3` is bit 3.
   */
  public enum GpioPin {
    GPIO_0, GPIO_1, GPIO_2, GPIO_3
  }

  public enum GpioPullMode {
    INPUT_NO_PULL, 
    INPUT_PULL_DOWN, 
    INPUT_PULL_UP, 
    OUTPUT
  }

  static class GpioDataReader implements PropertyReader<Boolean> {

    final GpioPin pin;

    GpioDataReader(GpioPin pin) {
      this.pin = pin;
    }

    @Override
    public void read(Characteristic<Boolean> characteristic, DeviceConnection deviceConnection, Callback<Boolean> callback) {
      deviceConnection.readSetting(Property.GPIO_PORT_DATA, new GpioDataBitReader(this, callback));
    }

    static class GpioDataBitReader implements Callback<Byte> {

      final GpioDataReader reader;
      final Callback callback;

      GpioDataBitReader(GpioDataReader reader, Callback callback) {
        this.reader = reader;
        this.callback = callback;
      }

      @Override
      public void onSuccess(Byte data) {
        // For example, pin `GPIO_1` with port byte `0b0110` gives `0b0110 & 0b0010 = 2`, which is
        // greater than 0, so the result is `true`. The mask is at most 8, so a negative byte still
        // yields a non-negative result.
        callback.onSuccess((data & (1 << reader.pin.ordinal())) > 0);
      }

      @Override
      public void onFailure(EstimoteException exception) {
        callback.onFailure(exception);
      }
    }
  }

  static class GpioDataWriter implements CharacteristicWriter<Boolean> {

    final GpioPin pin;

    GpioDataWriter(GpioPin pin) {
      this.pin = pin;
    }

    @Override
    public void write(Characteristic<Boolean> characteristic, DeviceConnection deviceConnection,
                      DeviceSettingsService settingsService,
                      Boolean value, Callback<Boolean> callback) {
      // The write starts with a read, because only the full byte can be written and the other
      // pins' bits must be preserved.
      deviceConnection.readSetting(Property.GPIO_PORT_DATA, new GpioDataBitWriter(this, value, deviceConnection, callback));
    }

    static class GpioDataBitWriter implements Callback<Byte> {

      final GpioDataWriter writer;
      final Boolean bit;
      final DeviceConnection deviceConnection;
      final Callback callback;

      GpioDataBitWriter(GpioDataWriter writer, Boolean bit, DeviceConnection deviceConnection,
                        Callback callback) {
        this.writer = writer;
        this.bit = bit;
        this.deviceConnection = deviceConnection;
        this.callback = callback;
      }

      @Override
      public void onSuccess(Byte data) {
        // set or clear only this pin's bit, keeping the other pins as read
        data = bit ? (byte) (data | (1 << writer.pin.ordinal())) : (byte) (data & ~(1 << writer.pin.ordinal()));
        // For example, byte `0b0101` with `GPIO_1` set to `true` becomes `0b0111`, and is written
        // back whole.
        deviceConnection.writeSetting(Property.GPIO_PORT_DATA, data, new GpioDataWriteForwarder(this));
      }

      @Override
      public void onFailure(EstimoteException exception) {
        callback.onFailure(exception);
      }

      static class GpioDataWriteForwarder implements Callback<Byte> {

        final GpioDataBitWriter bitWriter;

        GpioDataWriteForwarder(GpioDataBitWriter bitWriter) {
          this.bitWriter = bitWriter;
        }

        @Override
        public void onSuccess(Byte result) {
          // Reports the bit the caller asked for, not the byte the device returned.
          bitWriter.callback.onSuccess(bitWriter.bit);
        }

        @Override
        public void onFailure(EstimoteException exception) {
          bitWriter.callback.onFailure(exception);
        }
      }
    }
  }

  static class GpioInterruptWriter implements CharacteristicWriter<Boolean> {

    final GpioPin pin;

    GpioInterruptWriter(GpioPin pin) {
      this.pin = pin;
    }

    @Override
    public void write(Characteristic<Boolean> characteristic, DeviceConnection deviceConnection,
                      DeviceSettingsService settingsService,
                      Boolean value, Callback<Boolean> callback) {
      // Uses the same read-modify-write sequence as the data writer, but on the interrupt-enable
      // byte.
      deviceConnection.readSetting(Property.GPIO_INTERRUPT_ENABLE, new GpioInterruptBitWriter(this, value, deviceConnection, callback));
    }

    static class GpioInterruptBitWriter implements Callback<Byte> {

      final GpioInterruptWriter writer;
      final Boolean bit;
      final DeviceConnection deviceConnection;
      final Callback callback;

      GpioInterruptBitWriter(GpioInterruptWriter writer, Boolean bit, DeviceConnection deviceConnection,
                        Callback callback) {
        this.writer = writer;
        this.bit = bit;
        this.deviceConnection = deviceConnection;
        this.callback = callback;
      }

      @Override
      public void onSuccess(Byte data) {
        // set or clear only this pin's bit, keeping the other pins as read
        data = bit ? (byte) (data | (1 << writer.pin.ordinal())) : (byte) (data & ~(1 << writer.pin.ordinal()));
        deviceConnection.writeSetting(Property.GPIO_INTERRUPT_ENABLE, data, new GpioInterruptWriteForwarder(this));
      }

      @Override
      public void onFailure(EstimoteException exception) {
        callback.onFailure(exception);
      }

      static class GpioInterruptWriteForwarder implements Callback<Byte> {

        final GpioInterruptBitWriter bitWriter;

        GpioInterruptWriteForwarder(GpioInterruptBitWriter bitWriter) {
          this.bitWriter = bitWriter;
        }

        @Override
        public void onSuccess(Byte result) {
          bitWriter.callback.onSuccess(bitWriter.bit);
        }

        @Override
        public void onFailure(EstimoteException exception) {
          bitWriter.callback.onFailure(exception);
        }
      }
    }
  }

  static class GpioInterruptReader implements PropertyReader<Boolean> {

    final GpioPin pin;

    GpioInterruptReader(GpioPin pin) {
      this.pin = pin;
    }

    @Override
    public void read(Characteristic<Boolean> characteristic, DeviceConnection deviceConnection, Callback<Boolean> callback) {
      deviceConnection.readSetting(Property.GPIO_INTERRUPT_ENABLE, new GpioInterruptBitReader(this, callback));
    }

    static class GpioInterruptBitReader implements Callback<Byte> {

      final GpioInterruptReader reader;
      final Callback callback;

      GpioInterruptBitReader(GpioInterruptReader reader, Callback callback) {
        this.reader = reader;
        this.callback = callback;
      }

      @Override
      public void onSuccess(Byte data) {
        // Uses the same bit test as the data reader, applied to the interrupt-enable byte.
        callback.onSuccess((data & (1 << reader.pin.ordinal())) > 0);
      }

      @Override
      public void onFailure(EstimoteException exception) {
        callback.onFailure(exception);
      }
    }
  }
}
