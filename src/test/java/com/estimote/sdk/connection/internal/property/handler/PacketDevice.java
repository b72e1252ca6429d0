package com.estimote.sdk.connection.internal.property.handler;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.estimote.sdk.connection.internal.property.handler.Packet.PacketType;
import com.estimote.sdk.internal.utils.AuthCrypto;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A device that talks the packet protocol, for the host's GATT: its registers, the key it shares with
 * the cloud, and its answers to what the host writes, fed back through the host's GATT callbacks as
 * notifications of its read characteristic. Registers other than the authentication ones answer only
 * once the host has answered the device's challenge under the key.
 */
public class PacketDevice implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public static final int APPLICATION_VERSION = RegisterIds.APPLICATION_VERSION.id & 0xFFFF;
    public static final int IBEACON_MAJOR = RegisterIds.IBEACON_MAJOR.id & 0xFFFF;
    private static final UUID SERVICE = UUID.fromString("6C371000-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID TO_DEVICE = UUID.fromString("6C371001-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID FROM_DEVICE = UUID.fromString("6C371002-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /** Register id (0..0xFFFF) to value. */
    public final Map<Integer, byte[]> registers = new HashMap<>();
    private final byte[] identifier;
    private final byte[] key;
    private final PacketAssembler framing = new PacketAssembler();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private byte[] challenge = new byte[0];
    private boolean authorized;

    public PacketDevice(String identifier, byte[] key) {
        this.identifier = HexFormat.of().parseHex(identifier);
        this.key = key.clone();
    }

    /** Whether the host has answered the device's challenge. */
    public boolean isAuthorized() {
        return authorized;
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic toDevice = new BluetoothGattCharacteristic(TO_DEVICE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic fromDevice = new BluetoothGattCharacteristic(FROM_DEVICE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        fromDevice.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(toDevice);
        service.addCharacteristic(fromDevice);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        BluetoothGattCallback host = shadow.getGattCallback();
        Handler air = new Handler(Looper.getMainLooper());
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
                host.onServicesDiscovered(g, status);
            }

            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                host.onDescriptorWrite(g, descriptor, status);
            }

            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // taken before the host hears of the write, which may send the next chunk at once
                List<byte[]> answer = receive(c.getValue());
                host.onCharacteristicWrite(g, c, status);
                if (answer != null) air.post(() -> {
                    for (byte[] a : answer) {
                        fromDevice.setValue(a);
                        host.onCharacteristicChanged(g, fromDevice);
                    }
                });
            }
        });
        air.post(() -> host.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** Takes one chunk from the host; once a request is whole, returns the chunks of the device's answer. */
    private List<byte[]> receive(byte[] chunk) {
        Packet p = framing.decodeChunk(chunk);
        incoming.writeBytes(p.data);
        if (p.chunk != p.lastChunk) return null;
        byte[] data = incoming.toByteArray();
        incoming.reset();
        if (data.length >= 2) data = Arrays.copyOf(data, data.length - 2); // its CRC
        int id = p.registerId & 0xFFFF;
        if (!authorized && id < 0x8000) return error(p.type, id, Packet.ErrorCode.TOO_LOW_AUTH_LEVEL);
        if (p.type == PacketType.WRITE) {
            if (id == 0x8001) { // the host asks for authorization: a new challenge
                challenge = ByteBuffer.allocate(8).putInt((int) AuthCrypto.randomUnsignedInt()).putInt((int) AuthCrypto.randomUnsignedInt()).array();
                authorized = false;
            } else if (id == 0x8003) { // the answer to the challenge
                authorized = Arrays.equals(data, answer(challenge));
            } else if (id == 0x8004) { // the host's challenge, answered in 0x8005
                registers.put(0x8005, answer(data));
            } else {
                registers.put(id, data);
            }
            return framing.splitIntoChunks(PacketType.WRITE, id, new byte[0]);
        }
        byte[] value = id == 0x8002 ? challenge : id == 0x8000 ? new byte[]{(byte) (authorized ? 0xFF : 0)} : registers.get(id);
        return value == null ? error(p.type, id, Packet.ErrorCode.INVALID_REGISTER_ID) : framing.splitIntoChunks(PacketType.READ, id, value);
    }

    /** The answer to a challenge under the device's key: AuthCrypto's second-step secret of its two 32-bit halves. */
    private byte[] answer(byte[] challenge) {
        ByteBuffer b = ByteBuffer.wrap(Arrays.copyOf(challenge, 8));
        return AuthCrypto.secondStepSecret(b.getInt() & 0xFFFFFFFFL, b.getInt() & 0xFFFFFFFFL, () -> identifier, key);
    }

    private static List<byte[]> error(PacketType type, int id, Packet.ErrorCode code) {
        return List.of(new byte[]{(byte) (type.value << 6 | code.errorCode), (byte) id, (byte) (id >> 8), 0});
    }
}
