package talnotro.gbwdm.pro.testing;

import android.system.StructStatVfs;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;
import org.robolectric.shadows.ShadowOs;

/**
 * The host's part of file-descriptor I/O under Robolectric, whose libcore natives do nothing: write (at the offset
 * Os.lseek set) and fstatvfs on a real JVM file descriptor (the app writes downloads with Os.lseek/Os.write and checks free space
 * with Os.fstatvfs). Registered for every test in robolectric.properties.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class HostFileShadow extends ShadowLinux {
	static {
		// ShadowOs keeps the lseek offsets in a plain HashMap, which parallel part workers would corrupt: made synchronized
		try {
			java.lang.reflect.Field field = ShadowOs.class.getDeclaredField("offsetValues"), unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			unsafeField.setAccessible(true);
			sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
			@SuppressWarnings("unchecked")
			Map<FileDescriptor, Long> offsets = java.util.Collections.synchronizedMap(new java.util.HashMap<>((Map<FileDescriptor, Long>) field.get(null)));
			unsafe.putObjectVolatile(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), offsets);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected int writeBytes(FileDescriptor fd, Object buffer, int offset, int count) throws IOException {
		// Robolectric's ShadowOs keeps each descriptor's lseek offset in a map instead of moving the descriptor
		java.lang.reflect.Field field;
		try {
			field = ShadowOs.class.getDeclaredField("offsetValues");
			field.setAccessible(true);
			@SuppressWarnings("unchecked")
			Map<FileDescriptor, Long> offsets = (Map<FileDescriptor, Long>) field.get(null);
			FileChannel channel = new FileOutputStream(fd).getChannel();
			long position = offsets.getOrDefault(fd, channel.position());
			channel.write(ByteBuffer.wrap((byte[]) buffer, offset, count), position);
			offsets.put(fd, position + count);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return count;
	}

	@Implementation
	public StructStatVfs fstatvfs(FileDescriptor fd) {
		return new StructStatVfs(4096, 4096, 1 << 24, 1 << 24, 1 << 24, 1 << 20, 1 << 20, 1 << 20, 0, 0, 255);
	}
}
