/* Replacement school backend: stored uploads (with their thumbnails) and downloads with Content-Length and Range. */
package com.dravetro.backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

class Files {

	/** A solid square PNG of the given RGB colour. */
	static byte[] image(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** A one-page PDF naming title. */
	static byte[] pdf(String title) {
		return ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
				+ "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 100]>>endobj\n% " + title + "\ntrailer<</Root 1 0 R>>\n%%EOF\n")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** GET /files/name, whole or from a "Range: bytes=N-" offset. */
	static void serve(SchoolServer s, HttpExchange ex, String name) throws IOException {
		byte[] body;
		synchronized (s) {
			body = s.files.get(name);
			if (body == null) body = s.files.get(name.replaceAll("_\\d+_\\d+(\\.[^.]*)?$", "$1"));
		}
		if (body == null) {
			SchoolServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		if (from >= body.length && from > 0) {
			SchoolServer.send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
		SchoolServer.send(ex, from > 0 ? 206 : 200, "application/octet-stream", Arrays.copyOfRange(body, from, body.length));
	}

	/** Reads a multipart body into p; each file is stored (with the sizes in "thumbs") and p gets its URL. */
	static void multipart(SchoolServer s, byte[] body, String boundary, Map<String, String> p) throws IOException {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary;
		for (String part : text.split(sep)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) continue;
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				String file = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				String ext = file.contains(".") ? file.substring(file.lastIndexOf('.')) : "";
				p.put(name, s.base + "/files/" + store(s, UUID.randomUUID().toString().replace("-", ""), ext,
						value.getBytes(StandardCharsets.ISO_8859_1), p.get("thumbs")));
			} else {
				p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Stores bytes as stem+ext, and a scaled copy as stem_W_H+ext for each W_H in thumbs. */
	private static String store(SchoolServer s, String stem, String ext, byte[] bytes, String thumbs) throws IOException {
		synchronized (s) {
			s.files.put(stem + ext, bytes);
		}
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
		for (String size : thumbs == null ? new String[0] : thumbs.split(",")) {
			String[] wh = size.trim().split("_");
			byte[] thumb = bytes;
			if (img != null) {
				BufferedImage small = new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = small.createGraphics();
				g.drawImage(img, 0, 0, small.getWidth(), small.getHeight(), null);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(small, "png", out);
				thumb = out.toByteArray();
			}
			synchronized (s) {
				s.files.put(stem + "_" + size.trim() + ext, thumb);
			}
		}
		return stem + ext;
	}
}
