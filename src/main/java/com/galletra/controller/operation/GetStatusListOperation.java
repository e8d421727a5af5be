/*
 * Loads a status list and keeps a file cache for the first page. For cursor 0 without force,
 * process reads a cache file named after the three filter values and, if it has text, parses and
 * reports it as Success with no network call. A forced first page or any later page is fetched
 * through runDefaultProtocolOperation, and a first-page response is written back to the same file.
 * An unforced first page with no cache leaves without reporting anything.
 */
package com.galletra.controller.operation;

import android.content.Context;

import com.galletra.controller.OperErrorCode;
import com.galletra.controller.event.StatusEventArgs;
import com.galletra.controller.event.StatusListEventArgs;
import com.galletra.event.EventArgs;
import com.galletra.event.EventId;
import com.galletra.event.EventListener;
import com.galletra.protocol.GetStatusListProcess;
import com.galletra.util.Const;
import com.galletra.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GetStatusListOperation extends Operation
{
	/**
	 * The three filters default to 1 and also make up the cache file name, so each combination of
	 * filters has its own cache.
	 */
	private int filterTrans = 1;
	private int filterText = 1;
	private int filterRelation = 1;

	/**
	 * 0 means the first page, the only page that is read from or written to the cache.
	 */
	private int cursor = 0;

	private boolean force = false;

	private double[] orderLocation = null;

	public void setForce(boolean value)
	{
		force = value;
	}

	public int getCursor()
	{
		return cursor;
	}

	public void setCursor(int cursor)
	{
		this.cursor = cursor;
	}

	public int getFilterTrans()
	{
		return filterTrans;
	}

	public void setFilterTrans(int filterTrans)
	{
		this.filterTrans = filterTrans;
	}

	public int getFilterText()
	{
		return filterText;
	}

	public void setFilterText(int filterText)
	{
		this.filterText = filterText;
	}

	public int getFilterRelation()
	{
		return filterRelation;
	}

	public void setFilterRelation(int filterRelation)
	{
		this.filterRelation = filterRelation;
	}

	public void setOrderLocation(double[] loc)
	{
		orderLocation = loc;
	}

	@Override
	public void process()
	{
		// Example: force false, cursor 0 and a file cache.1.1.1.txt with text: the text is parsed,
		// reported as Success, and the operation leaves here.
		if (!force && cursor == 0)
		{
			String content = readCache();
			if (!StringUtils.isEmpty(content))
			{
				GetStatusListProcess proc = new GetStatusListProcess();
				proc.parseResult(content);
				notifyEvent(new StatusListEventArgs(OperErrorCode.Success, proc.getStatuses()));

				leave();
				return;
			}
		}

		// Reached only when the cache was skipped or empty; with force false and cursor 0 this
		// test fails, and the operation leaves with no event.
		if (force || cursor != 0)
		{
			final GetStatusListProcess process = new GetStatusListProcess();
			process.setCursor(cursor);
			process.setFilterRelation(filterRelation);
			process.setFilterText(filterText);
			process.setFilterTrans(filterTrans);
			process.setOrdeLocation(orderLocation);
			runDefaultProtocolOperation(process, new EventListener()
			{
				@Override
				public void onEvent(EventId eventId, EventArgs args)
				{
					// cursor is read when the response arrives, so a setCursor call made before
					// then decides whether the cache is written.
					if (cursor == 0)
					{
						// The raw response text is stored, so readCache can later parse it with
						// the same parseResult call.
						writeCache(process.getResult());
					}
					notifyEvent(new StatusListEventArgs(StatusEventArgs.getCode(args), process.getStatuses()));
					leave();
				}
			});
		}
		else
		{
			leave();
		}
	}

	/**
	 * Returns an empty string when the file is missing or reading fails, and process treats that
	 * as no cache; each line gets \r\n appended.
	 */
	private String readCache()
	{
		String result = "";

		try
		{
			FileInputStream fi = Const.Application.openFileInput(getFileName());
			BufferedReader br = new BufferedReader(new InputStreamReader(fi));
			StringBuilder sb = new StringBuilder();

			String content;
			while ((content = br.readLine()) != null)
			{
				sb.append(content + "\r\n");
			}
			br.close();

			result = sb.toString();
		}
		catch (FileNotFoundException e)
		{

		}
		catch (IOException e)
		{

		}

		return result;
	}

	private void writeCache(String content)
	{
		try
		{
			// MODE_PRIVATE replaces any earlier file of the same name; write errors are ignored,
			// so the old cache, or none, remains.
			FileOutputStream fo = Const.Application.openFileOutput(getFileName(), Context.MODE_PRIVATE);
			fo.write(content.getBytes());
			fo.close();
		}
		catch (FileNotFoundException e)
		{

		}
		catch (IOException e)
		{

		}
	}

	private String getFileName()
	{
		// Example: filters 1, 0, 1 give cache.1.0.1.txt; cursor, force and location do not affect
		// the name.
		return "cache." + filterTrans + "." + filterText + "." + filterRelation + ".txt";
	}
}
