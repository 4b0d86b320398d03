/*
 * Builds one PDF from a stream of image files through ImagePdfWriter, using a background thread so
 * callers can queue images while earlier ones are written. Calls must go createPdf, then addImage
 * any number of times, then close to finish or cancel to abandon. addImage only appends to the
 * shared wait list. The thread writes each head entry and keeps or deletes processed files so that
 * saved plus still-waiting images stay within maxSavedPages. close and cancel join the thread and
 * drop the singleton, so the next getInstance gives a fresh builder with an unstarted thread.
 */
package com.belnonex.pfu.mobile.device;

import java.io.File;

class PdfBuilder
{
	private static PdfBuilder instance = null;
	private boolean isOpen;
	private ImagePdfWriter nativeWriter = new ImagePdfWriter();
	private PFULog log = PFULog.getInstance();
	private String logTag = "";
	private final int flags = 0;
	
	public volatile int pageCount = 0; // number of pages added
	
	private PageQueue pageQueue = new PageQueue();
	
	private String outputFile = null;
	public String outputPath;
	
	public volatile int addPageResult = 1; // result of the last native add page call
	private volatile boolean closing = false; // set when close is requested
	
	private int errorCode = 1; // if have error set this
	
	private String currentPage = null; // image currently being added
	private int maxSavedPages; // number of processed image files to keep
	private volatile boolean addThreadRunning = false;
	
	/**
	 * Each pass exits, idles 300 ms when nothing usable is at the head, or writes one image and
	 * updates the retention lists. The loop ends on cancel, on close once the wait list is empty,
	 * or on the first non-zero native result, which is copied into errorCode.
	 */
	private Thread addPageThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			log.addLog(logTag, "m_addPageThread start", 3);
			pageQueue.started = true;
			addThreadRunning = true;
			while(true)
			{
				if(pageQueue.cancelled)
				{
					log.addLog(logTag, "Break add page thread1", 3);
					break;
				}
		  		boolean readFromQ = false;
          		synchronized (pageQueue.waitList)
          		{
          			if(pageQueue.waitList.size() == 0 && closing)
		          	{
          				log.addLog(logTag, "b_closePDF = true break", 3);
		          		break;
		          	}
          			if(pageQueue.waitList.size() > 0)
          			{
          				// The head is only peeked here and is removed after the native call, so
          				// getImageCount still counts a page while it is being written.
          				currentPage = pageQueue.waitList.peek();
          				readFromQ = true;
          			}
          		}
          		
          		// A null head entry is dropped without being written, and an empty queue also
          		// lands here; both cases wait 300 ms before polling again.
          		if(currentPage == null)
          		{
          			if(readFromQ)
	          		{
          				synchronized (pageQueue.waitList)
          				{
          					pageQueue.waitList.removeFirst();
          				}
	          		}
          			
       				try
       				{
						Thread.sleep(300);
				    }
       				catch (InterruptedException e)
       				{	
       					//sleep failed
       					log.addLog(logTag, "sleep faile", 2);
       					errorCode = 2;
       					e.printStackTrace();
       				}
       				continue;
          		}
          		else
          		{
					log.addLog(logTag, "add page to PDF:" + currentPage, 3);
					addPageResult = nativeWriter.addImage(currentPage);
          		}
				
          		if(readFromQ)
          		{
          			synchronized (pageQueue.waitList)
          			{
          				pageQueue.waitList.removeFirst();
          			}
          		}
          		
          		int imageListLen = 0;
          		synchronized (pageQueue.waitList)
          		{
          			imageListLen = pageQueue.waitList.size();
          		}
          		
				// imageListLen counts the images still waiting after the current one. Retention
				// runs before the result check, so a failed page is also kept or deleted.
				if(imageListLen + 1 >= maxSavedPages)
				{
					// With max 3 and two still waiting, every saved file is deleted and only the
					// current page is kept. With more waiting, the current file is deleted as
					// well.
					while(pageQueue.savedList.size() != 0)
					{
						File img = new File(pageQueue.savedList.removeFirst());
						if(!img.exists())
							continue;
						log.addLog(logTag, "delete save list list(step 1): " + img.getName(), 3);
						img.delete();
					}
					
					if(imageListLen + 1 == maxSavedPages)
					{
						pageQueue.savedList.add(currentPage);
						log.addLog(logTag, "add save list(step 1):" + currentPage, 3);
					}
					else
					{
						File img = new File(currentPage);
						if(img.exists())
						{
							img.delete();
							log.addLog(logTag, "delete wait list list: " + currentPage, 3);
						}
					}
				}
				else if(imageListLen + 1 < maxSavedPages && imageListLen >= 0)
				{
					// Evicts the oldest saved files until the current page fits. With max 3,
					// nothing waiting and three saved, 3 + 0 + 1 > 3 evicts one, and adding the
					// current page leaves the last three processed images.
					while(pageQueue.savedList.size() + imageListLen + 1 > maxSavedPages)
					{
						File img = new File(pageQueue.savedList.removeFirst());
						if(img.exists())
						{
							img.delete();
							log.addLog(logTag, "delete save list(step 2): " + img.getName(), 3);
						}
					}
					
					pageQueue.savedList.add(currentPage);
					log.addLog(logTag, "add save list(step 2):" + currentPage, 3);
				}
				
				
          		if(addPageResult != 0)
          		{
          			log.addLog(logTag, "Add page faileErr = " + addPageResult, 2);
          			errorCode = addPageResult;
          			break;
          		}
          		
          		pageCount++;
				
				log.addLog(logTag, "add page = " + pageCount, 3);
				
				currentPage = null;
			}
			
			addThreadRunning = false;
			
			// A result of 1 means no page was ever written, so the document is finished at once.
			// After a failed page, the thread first polls every 100 ms until close or cancel is
			// requested.
			if (isOpen)
			{
				if (addPageResult == 0 || addPageResult == 1)
				{
					errorCode = nativeWriter.finish(outputFile);
					
				} else { // wait for the user to close if the PDF is open but adding failed
					while (!closing && !pageQueue.cancelled) {
						try {
							Thread.sleep(100L);
						} catch (InterruptedException ex) {
							log.addLog(logTag, "sleep failed", 2);
							errorCode = 2;
							ex.printStackTrace();
						}
					}
					errorCode = nativeWriter.finish(outputFile);
					log.addLog(logTag, "Native close PDF faile", 2);
				}
			}
			
			if(addPageResult == 0)
			{
				log.addLog(logTag, "close PDF(addPageThread)", 3);
				pageQueue.clearList(pageQueue.savedList);

				synchronized (pageQueue.waitList)
				{
					pageQueue.clearList(pageQueue.waitList);
				}
			}
			log.addLog(logTag, "m_addPageThread end", 3);
		}
	});
	
	
	PdfBuilder()
	{
		
	}
	
	boolean isAddPageRunning()
	{
		return addThreadRunning;
	}
	
	public static PdfBuilder getInstance(){
		if(PdfBuilder.instance == null)
			PdfBuilder.instance = new PdfBuilder();
		return PdfBuilder.instance;
	}
	
	/**
	 * Returns false with errorCode 3 if this builder already wrote pages, if native create fails,
	 * or if the worker already started. Returns false with -15 if native create runs out of
	 * memory. A negative savedPages becomes 2, while zero is kept.
	 */
	public boolean createPdf(String file_process, int savedPages, String output_dir, String output_file)
	{
		log.addLog(logTag, "Create PDF file start", 3);
		errorCode = 1;
		
		if(pageCount != 0)
		{
			errorCode = 3;
			log.addLog(logTag, "Create PDF file false; Err code is " + errorCode, 2);
			return false;
		}
		
		log.addLog(logTag, "create PDF", 3);
		outputPath = file_process;
		maxSavedPages = savedPages;
		outputFile = output_dir + output_file;
		
		if(maxSavedPages < 0)
			maxSavedPages = 2;
		
		try
		{
			isOpen = nativeWriter.create(outputPath);
		}
		catch(OutOfMemoryError e)
    	{
    		e.printStackTrace();
			log.printExceptionLog(e, 3);
    		isOpen = false;
    		errorCode = -15;
			log.addLog(logTag, "Create PDF file false; Err code is " + errorCode, 2);
			return false;
    	}
		
		if(!isOpen || pageQueue.started)
		{
			errorCode = 3;
			log.addLog(logTag, "Create PDF file false; Err code is " + errorCode, 2);
			return false;
		}
		
		addPageThread.start();
		
		log.addLog(logTag, "Create PDF file end", 3);
		return true;
	}
	
	/**
	 * Must follow a successful createPdf, because until the worker marks the queue started this
	 * polls every 300 ms with no time limit.
	 */
	public void addImage(String img)
	{
		log.addLog(logTag, "Add image to list start", 3);
		while(!pageQueue.started)
		{
			try
			{
				Thread.sleep(300);
			}
			catch (InterruptedException e)
			{
				errorCode = 2;
				log.addLog(logTag, "Add image sleep failed; Err code is " + errorCode, 2);
				e.printStackTrace();
			}
		}
		
		synchronized (pageQueue.waitList)
		{
			pageQueue.waitList.add(img); // add image list
		}
		log.addLog(logTag, "Add iamge to imageList end", 3);
	}
	
	/**
	 * Setting closing lets the worker drain the remaining queue and finish the document before the
	 * join returns.
	 */
	public void close()
	{
		log.addLog(logTag, "PDF close start", 3);
		closing = true;
		joinAddPageThread();
		File pdfFile = new File(outputPath);
		if(!pdfFile.exists())
			errorCode = -11; // create pdf error
		clear();
		log.addLog(logTag, "PDF clsoe end", 3);
	}
	
	/**
	 * The worker stops at its next check of cancelled, leaving any images still waiting unwritten.
	 */
	public void cancel()
	{
		log.addLog(logTag, "PDF cancel start", 3);
		pageQueue.cancelled = true; // stop the add page thread
		joinAddPageThread();
		clear();
		log.addLog(logTag, "PDF cancel end", 3);
	}
	
	public int getError()
	{
		if (errorCode != 1)
		{
			log.addLog(logTag, "checkError start; err code is " + errorCode, 2);
		}
		
		return errorCode;
	}
	
	
	public void clear()
	{
		log.addLog(logTag, "clear start", 3);
		// The next getInstance builds a new object, because a Java thread cannot be started a
		// second time.
		instance = null;
		pageQueue.clearList(pageQueue.waitList);
		pageQueue.clearList(pageQueue.savedList);
		log.addLog(logTag, "clear end", 3);
	}
	
	private void joinAddPageThread()
	{
		// Returns at once if the worker never started or has already ended. An interrupted join
		// sets errorCode to 2.
		if(addPageThread.isAlive())
		{
			try
			{
				log.addLog(logTag, "Thread join", 3);
				addPageThread.join();
				log.addLog(logTag, "Thread join end", 3);
			}
			catch (InterruptedException e)
			{
				//join fail
				log.addLog(logTag, "Thread join faile", 2);
				errorCode = 2;
				e.printStackTrace();
			}
		}
	}
	
	int getImageCount() {
		synchronized (pageQueue.waitList) {
			return pageQueue.waitList.size();
		}
	}
}
