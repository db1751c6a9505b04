/*
 * Loads the driving-test question bank from an XML asset into a list of tickets. parse chooses
 * between two loaders that differ only in the asset they open and the child element names they
 * read. Each loader first creates TICKETS_COUNT empty tickets numbered from 1. It then walks every
 * question element in file order, builds a QuestionData from its attributes and children, and
 * appends it to the ticket its "ticket" attribute names.
 */
package com.norbevan.ppdukraineexam.model;

import android.content.Context;
import android.content.res.AssetManager;

import com.norbevan.ppdukraineexam.MainActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TicketsDataParser {

	public TicketsDataParser() {}
	
	/**
	 * Only the exact string "uk_UA" from Locale.toString, meaning language uk with country UA,
	 * selects the Ukrainian data. A bare "uk" locale or any other locale loads the Russian file.
	 */
	public List<TicketData> parse(Locale locale, Context context) {
		String lang = locale.toString();
		System.out.println("parse: " + lang);
		return lang.equals("uk_UA") ? parseUA(context) : parseRU(context);
	}
	
	
	/**
	 * Always returns the TICKETS_COUNT pre-created tickets. On any I/O or parse error the exception
	 * is only printed, so callers get tickets that are empty or partly filled, not an error.
	 */
	public List<TicketData> parseRU(Context context) {
		List<TicketData> data = new ArrayList<TicketData>();
		
	    try {

	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	DocumentBuilder db = dbf.newDocumentBuilder();
	    	AssetManager assetManager = context.getAssets();
	    	InputStream inputStream = assetManager.open("ruData.xml");
	    	
	    	Document doc = db.parse(new InputSource(inputStream));
	    	// The stream is closed only after a successful parse. If parse throws, control jumps
	    	// to the catch below and the close is skipped.
	    	inputStream.close();
	    	// normalize merges adjacent text nodes and drops empty ones, so the text read below
	    	// comes from single nodes.
	    	doc.getDocumentElement().normalize();
	    	
	    	// The tag search covers the whole tree in document order, so questions reach each
	    	// ticket in the order they appear in the file.
	    	NodeList list = doc.getElementsByTagName("question");
	    	
	        int ticketNumber;
	        int questionNumber;
	        int rightAnswer;
	        String assetImage;
	        String content;
	        String help;
	        Element element;
	        List<String> answers;
	        TicketData ticket;

	        // generate tickets
	        for (int i = 1; i <= MainActivity.TICKETS_COUNT; i++) {
	            data.add(new TicketData(i));
	        }
	        
	        // fill tickets with questions
	        for(int i = 0; i < list.getLength(); i++) {
	        	element = (Element)list.item(i);
	        	// The ticket and number attributes are 1-based in the file, so ticket="3" goes to
	        	// index 2. "ok" is stored as read, without the shift. A ticket outside
	        	// 1..TICKETS_COUNT makes data.get throw, and the questions after it are never added.
	        	ticketNumber = Integer.parseInt(element.getAttribute("ticket")) - 1;
	        	questionNumber = Integer.parseInt(element.getAttribute("number")) - 1;
	        	rightAnswer = Integer.parseInt(element.getAttribute("ok"));
	        	assetImage = element.getAttribute("img");
	        	
	        	// item(0) takes the first matching child. A question without content or help
	        	// yields null here, and the resulting exception ends the fill at that question.
	        	content = element.getElementsByTagName("content").item(0).getTextContent();
	        	help = element.getElementsByTagName("help").item(0).getTextContent();
	        	
	        	answers = new ArrayList<String>();
	        	// element now points at the answers container. The answers are collected in
	        	// document order, so answer j in the list is the j-th answer element in the file.
	        	element = (Element)element.getElementsByTagName("answers").item(0);
	        	NodeList answersList = element.getElementsByTagName("answer");
	        	for (int j = 0; j < answersList.getLength(); j++) {
	        		answers.add(answersList.item(j).getTextContent());
	        	}
	        	
	        	QuestionData question = new QuestionData(
	        			ticketNumber,
	        			questionNumber, 
	        			rightAnswer, 
	        			content,
	        			help,
	        			assetImage,
	        			answers);
	        	
	        	ticket = data.get(ticketNumber);
	        	ticket.addQuestion(question);
	        }
	    }
	    catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    
		return data;
	}
	
	
	/**
	 * Works the same way as parseRU, with the same error handling, but reads uaData.xml and the
	 * content_ua, help_ua, answers_ua and answer_ua elements.
	 */
	public List<TicketData> parseUA(Context context) {
		List<TicketData> data = new ArrayList<TicketData>();
		
	    try {

	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	DocumentBuilder db = dbf.newDocumentBuilder();
	    	AssetManager assetManager = context.getAssets();
	    	InputStream inputStream = assetManager.open("uaData.xml");
	    	
	    	Document doc = db.parse(new InputSource(inputStream));
	    	inputStream.close();
	    	doc.getDocumentElement().normalize();
	    	
	    	NodeList list = doc.getElementsByTagName("question");
	    	
	        int ticketNumber;
	        int questionNumber;
	        int rightAnswer;
	        String assetImage;
	        String contentUA;
	        String helpUA;
	        Element element;
	        List<String> answersUA;
	        TicketData ticket;

	        // generate tickets
	        for (int i = 1; i <= MainActivity.TICKETS_COUNT; i++) {
	            data.add(new TicketData(i));
	        }
	        
	        // fill tickets with questions
	        for(int i = 0; i < list.getLength(); i++) {
	        	element = (Element)list.item(i);
	        	// The ticket and question numbers get the same 1-based to 0-based shift as in
	        	// parseRU, and "ok" is stored unshifted.
	        	ticketNumber = Integer.parseInt(element.getAttribute("ticket")) - 1;
	        	questionNumber = Integer.parseInt(element.getAttribute("number")) - 1;
	        	rightAnswer = Integer.parseInt(element.getAttribute("ok"));
	        	assetImage = element.getAttribute("img");
	        	
	        	contentUA = element.getElementsByTagName("content_ua").item(0).getTextContent();
	        	helpUA = element.getElementsByTagName("help_ua").item(0).getTextContent();
	        	
	        	answersUA = new ArrayList<String>();
	        	element = (Element)element.getElementsByTagName("answers_ua").item(0);
	        	NodeList answersUAList = element.getElementsByTagName("answer_ua");
	        	for (int j = 0; j < answersUAList.getLength(); j++) {
	        		answersUA.add(answersUAList.item(j).getTextContent());
	        	}
	        	
	        	QuestionData question = new QuestionData(
	        			ticketNumber,
	        			questionNumber, 
	        			rightAnswer, 
	        			contentUA,
	        			helpUA,
	        			assetImage,
	        			answersUA);
	        	
	        	ticket = data.get(ticketNumber);
	        	ticket.addQuestion(question);
	        }
	    }
	    catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    
		return data;
	}
}
