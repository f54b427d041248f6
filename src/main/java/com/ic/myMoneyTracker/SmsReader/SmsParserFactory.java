/*
 * Maps a bank type to a new parser for that bank's message layout.
 */
package com.ic.myMoneyTracker.SmsReader;

import com.ic.myMoneyTracker.Models.eBankType;

public class SmsParserFactory {

	public static ISmsParser GetParser(eBankType bankType) {

		ISmsParser parser;

		switch (bankType) {
		
		case ALFABANK:
			parser = new AlfaBankSmsParser();
			break;
		case AVAL:
			parser = new AvalSmlsParser();
			break;
		case KREDOBANK:
			parser = new KredobankSmsParser();
			break;
		case SBERBANK:
			parser = new SberbankSmsParser();
			break;
		case MONOBANK:
			parser = new MonoBankSmsParser();
			break;
		// Other bank types get null, which callers must handle.
		default:
			return null;

		}

		return parser;

	}
}
