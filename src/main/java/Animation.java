/*
 * Loads a frame-based sprite animation from an ".anm" stream, advances a caller-owned playback
 * state through it, and draws the current frame. Each frame can draw one or more sprite images
 * with offsets. Playback position lives in a three-int slot of an external array, not in the
 * object, so one Animation can drive many independent players.
 */
import java.io.DataInputStream;

public final class Animation {

	private Sprite sprite;

	/**
	 * Image triples (index, x offset, y offset) come first, then, when the flag bit 16 is set, one
	 * byte per frame holding that frame's last image number.
	 */
	private byte[] frameData;
	/**
	 * Cumulative end times: durations 100 and 50 give {100, 150}.
	 */
	private short[] frameTimes;
	private int flags;



	// The animation's length in ms
	public int totalDuration;



	public Animation(Sprite sprite, int frameCount, int imageCount, int loopMode ) {

		this.sprite = sprite;
		// 3 bytes per image, plus one index per frame where the counts differ
		int length = (imageCount * 3) + ((frameCount != imageCount) ? frameCount : 0);
		frameData = new byte[length];
		frameTimes = new short[frameCount];
		// Bit 16 marks frames with several images; the low bits are the loop mode that locate
		// reads: 0 wraps, 1 stops at the end, 2 bounces.
		flags = loopMode | ((frameCount != imageCount) ? 16 : 0);
	}

	public final void release() {

		frameData = null;
		frameTimes = null;
	}

	public final void setFrame(int frame, int image, int imageIndex, int duration, int offsetX, int offsetY) {

		frameData[image * 3] = (byte) imageIndex;
		frameData[(image * 3) + 1] = (byte) offsetX;
		frameData[(image * 3) + 2] = (byte) offsetY;
		
		if( ( flags & 16 ) != 0 ) {
			
			// Each image of a frame overwrites this byte, so it ends up holding the frame's last
			// image number.
			frameData[frameData.length - frameTimes.length + frame] = (byte) image;
		}

		// Only the first image of a frame records its time and adds to totalDuration, so
		// multi-image frames count once.
		if( frameTimes[frame] == 0) {
			frameTimes[frame] = (short) ((frame == 0) ? duration : (frameTimes[frame - 1] + duration));
			totalDuration += duration;
		}
	}

	public final int getFrameCount() { return frameTimes.length; }

	/**
	 * The slot holds time, frame and direction, where 0 is forward, 1 is backward and 2 is
	 * stopped. Any other direction leaves time and frame unchanged.
	 */
	public final void locate(int[] entry, int entryOffset, int elapsed) {
		
		int time = entry[entryOffset];
		int frame = entry[entryOffset + 1];
		int playbackMode = entry[entryOffset + 2];

		switch (playbackMode & 15) {
			case 0:
				time += elapsed;
				break;
			case 1:
				time -= elapsed;
				break;
		}

		switch (flags & ~16) {
			case 0:
				if( time >= totalDuration ) {
					time -= totalDuration;
					frame = 0;
				}
				break;
			case 1:
				if (time >= totalDuration) {
					playbackMode = 2;
				}
				break;
			case 2:
				if (time < 0) {
					playbackMode = 0;
				}
				else if (time >= totalDuration) {
					playbackMode = 1;
				}
				break;
		}

		// The scan starts at the stored frame. With times {100, 150}, time 120 at frame 0 moves to
		// frame 1 and stops at the last frame.
		switch (playbackMode & 15) {
			case 0:
				int frameCount = getFrameCount() - 1;
				while (frame < frameCount && time >= frameTimes[frame]) {
					frame++;
				}
				break;
			case 1:
				while (frame > 0 && time < frameTimes[frame - 1]) {
					frame--;
				}
				break;
		}

		entry[entryOffset] = time;
		entry[entryOffset + 1] = frame;
		entry[entryOffset + 2] = playbackMode;
	}

	public final void render(final int[] entry, int entryOffset, int x, int y, int anchor) {
		
		int frame = entry[entryOffset + 1];

		int start = frame;
		int end = frame;
		
		if( ( flags & 16 ) != 0 ) {
			
			int index = frameData.length - frameTimes.length + frame;
			
			// A frame's images start just after the previous frame's last image. For example, a
			// previous end of 2 makes this frame start at image 3.
			start = (frame == 0) ? 0 : ((frameData[index - 1] & 0xff) + 1);
			end = frameData[index] & 0xff;
		}

		int p = start + (start << 1);
		int pEnd = end + (end << 1);
		
		// Anchor 4 shifts image indices by half the sprite's frame count, to the mirrored frames,
		// and measures x from the image's right edge.
		if( anchor == 4 ) {
			
			int mirrorOffset = sprite.imageCount >> 1;
			
			while ( p <= pEnd ) {
				int image = (frameData[p] & 0xff) + mirrorOffset;
				sprite.drawFrame(image, x + frameData[p + 1] - sprite.getFrameWidth(image), y - frameData[p + 2]);
				p += 3;
			}
		}
		else {

			while (p <= pEnd) {
				
				sprite.drawFrame(frameData[p] & 0xff, x - frameData[p + 1], y - frameData[p + 2]);

				p += 3;
			}
		}
	}

	/**
	 * Reads a skipped boolean, then frame and image counts as unsigned bytes. For each frame it
	 * reads a short duration and an image count, and for each image an unsigned index followed by
	 * signed x and y bytes. It returns null after logging any error.
	 */
	public static Animation load(String filename, Sprite sprite, int loopMode ) {
		
		Animation animation = null;

		String path = filename + ".anm";
		DataInputStream dataInputStream = null;

		try {
			dataInputStream = Device.openStream(path, true);
			dataInputStream.readBoolean();
			int frameCount = dataInputStream.readUnsignedByte();
			int imageCount = dataInputStream.readUnsignedByte();
			animation = new Animation(sprite, frameCount, imageCount, loopMode);
			for (int frameIdx = 0, imgIdx = 0; frameIdx < frameCount; frameIdx++) {

				short duration = dataInputStream.readShort();
				int sequenceCount = dataInputStream.readUnsignedByte();
				for (int i = 0; i < sequenceCount; i++, imgIdx++) {

					int imageIdx = dataInputStream.readUnsignedByte();
					int xOffset = dataInputStream.readByte();
					int yOffset = dataInputStream.readByte();
					animation.setFrame(frameIdx, imgIdx, imageIdx, duration, xOffset, yOffset);
				}
			}

			dataInputStream.close();

			return animation;
		}
		catch (Exception e) {
			System.out.println("Error:" + path + " " + e.toString());
			try {
				if ( dataInputStream != null ) {
					dataInputStream.close();
				}
			}
			catch (Exception closeError) {
			}
			return null;
		}
	}
}
