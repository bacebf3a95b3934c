package com.lanrinex.sg2d.android;

import android.opengl.GLSurfaceView;
import android.util.Log;

/** 控制帧刷新频率的线程处理器 */
public class GLESFrameHandler {
	/** 线程中的运行对象*/
	private GLESFrameRunnable runnable;
	
	/** 底层更新的线程*/
	private Thread runThread;
	
	/**
	 * The runnable's constructor already applied this rate, so this call finds it unchanged and
	 * does nothing.
	 */
	protected GLESFrameHandler(GLSurfaceView view, int frameRate) {
		runnable = new GLESFrameRunnable(view, frameRate);
		setFrameRate(frameRate);
	}
	
	/** 设置帧频 */
	public void setFrameRate(int frameRate) {
		if (runnable != null)
			runnable.setFrameRate(frameRate);
	}
	
	/** 开始运行 */
	public void start() {
		// Start only once between stops: a second start without stop does nothing, as Thread
		// rejects starting the same object again.
		if (runThread == null) {
			runThread = new Thread(runnable, "GLESFrameHandler");
			
			// 线程优先级设为6
			runThread.setPriority(6);   

			// Cleared here, not in run(), so a stop() that comes before the thread runs still ends it.
			runnable.stopFlag = false;
			runThread.start();
		}
	}
	
	/** 停止运行 */
	public void stop() {
		runnable.stop();
		
		if (runThread != null) {
			try {
				// Waits for the loop to exit, so no requestRender happens after stop returns.
				// Clearing runThread lets the next start create a new thread.
				runThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			runThread = null;
		}
	}

	//// ---------------------------------------
	
	/** 底层处理的Runnable */
	protected static class GLESFrameRunnable implements Runnable {
		/** 渲染循环控制用的View */
		private GLSurfaceView view;
		
		/** 是否停止运行 */
		private volatile boolean stopFlag;
		
		/** 帧频率, 单位 f/s. 为0表示使用连续渲染模式*/
		private volatile int frameRate;

		/** 帧间隔, 单位 ms.*/
		private volatile int frameStride;
		
		public GLESFrameRunnable(GLSurfaceView view, int frameRate) {
			this.view = view;
			stopFlag = false;
			
			setFrameRate(frameRate);
		}
		
		public int frameRate() { return frameRate; }
		
		public void run() {
            while (!stopFlag) {
                long startTime = System.currentTimeMillis();
                
                // 帧频不为0时, 请求刷新.
                if (frameRate != 0 && view != null)
                {
                	view.requestRender();
                }
 
                try {
					//// 计算花销的时间, 剩余等待时间大于1ms时才进行sleep. 
					long elapsedTime = System.currentTimeMillis() - startTime;
					// Example: 30 fps gives a 33 ms stride, so a frame that took 10 ms is followed
					// by a 23 ms sleep.
					long waitTime = frameStride - elapsedTime;
					
					// 等待
					if (waitTime > 1) Thread.sleep(waitTime);
                } 
                catch(InterruptedException e) {
					Log.e("GLESFrameHandler", e.toString());
				}
            }
		}
		
		/** 设置帧频, 单位帧/秒. */
		public void setFrameRate(int frameRate) {
			// The view is only touched when the rate changes. Rate 0 switches the view to
			// continuous rendering, and any other rate lets this loop request each frame.
			if (frameRate != this.frameRate) {
				this.frameRate = frameRate;
				
				if (this.frameRate == 0) {
					this.frameStride = 1;
					
					view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				}
				else {
					// Integer division: 60 fps gives a 16 ms stride, and rates above 1000 give 0.
					this.frameStride = 1000 / this.frameRate;
					
					view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				}
			}
		}
		
		/** 停止运行 */
		public void stop() {
			stopFlag = true;
		}
	}
}
