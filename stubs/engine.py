#!/usr/bin/env python3
"""Stand-in for the checking engine, which this project does not contain.

Listens on localhost, port 3551, one request per connection, as EngineConnector reads it:
"CHECK|text" answers "CHECK|OK" when hunspell (es_ES) knows every word, "CHECK|ERROR" otherwise;
"SPELL|text" answers "SPELL|" and an XML document with the first unknown word (ERROR),
hunspell's suggestions (SUGGEST) and a short reason (DESC). XeCore starts it through
ACADAR_ENGINE="python3 stubs/engine.py".
"""
import socket
import socketserver
import subprocess
from xml.sax.saxutils import escape


def unknown_words(text):
    """The words hunspell does not know, in order, each with its suggestions."""
    lines = subprocess.run(["hunspell", "-d", "es_ES", "-a", "-i", "utf-8"],
                           input="^" + " ".join(text.split()) + "\n",
                           capture_output=True, text=True).stdout.splitlines()
    return [(line.split()[1], line.partition(": ")[2].split(", ") if line[0] == "&" else [])
            for line in lines[1:] if line[:1] in ("&", "#")]


class Handler(socketserver.BaseRequestHandler):
    def handle(self):
        # The client sends no terminator and waits for the answer: read until it pauses.
        data = self.request.recv(65536)
        self.request.settimeout(0.05)
        try:
            while True:
                more = self.request.recv(65536)
                if not more:
                    break
                data += more
        except socket.timeout:
            pass
        action, _, text = data.decode("utf-8").partition("|")
        unknown = unknown_words(text)
        if action == "CHECK":
            answer = "CHECK|ERROR" if unknown else "CHECK|OK"
        else:
            # Iface corrects only a word with suggestions, so the first that has some is reported,
            # else the first unknown word.
            answer = "SPELL|<RESULT>"
            reported = [word for word in unknown if word[1]] or unknown
            if reported:
                word, suggestions = reported[0]
                answer += "<ERROR>%s</ERROR>" % escape(word)
                answer += "".join("<SUGGEST>%s</SUGGEST>" % escape(s) for s in suggestions)
                answer += "<DESC>La palabra \u00ab%s\u00bb no figura en el diccionario.</DESC>" % escape(word)
            answer += "</RESULT>"
        self.request.sendall(answer.encode("utf-8"))


socketserver.TCPServer.allow_reuse_address = True
socketserver.TCPServer(("localhost", 3551), Handler).serve_forever()
