#!/usr/bin/env python3
"""Writes the placeholder question bank, ruData.xml and uaData.xml, into the folder given.

The real bank is not in the sources: each generated question only names its ticket and number,
has 2 to 4 options with the right one varying, and a help text. Question 1 of every ticket shows
a placeholder image from src/main/assets (sign.png on odd tickets, road.jpg on even ones).
"""
import os
import sys

TICKETS, QUESTIONS = 80, 20
LANGS = {
    "ruData.xml": ("", "Билет {t}, вопрос {n}: какой вариант верный?", "Вариант {o}",
                   "Верный ответ: вариант {o}. Пояснение к вопросу {n} билета {t}."),
    "uaData.xml": ("_ua", "Білет {t}, питання {n}: який варіант правильний?", "Варіант {o}",
                   "Правильна відповідь: варіант {o}. Пояснення до питання {n} білета {t}."),
}

out = sys.argv[1]
os.makedirs(out, exist_ok=True)
for name, (sfx, content, option, help_text) in LANGS.items():
    lines = ['<?xml version="1.0" encoding="UTF-8"?>', "<questions>"]
    for t in range(1, TICKETS + 1):
        for n in range(1, QUESTIONS + 1):
            count = 2 + (t + n) % 3
            ok = (t * 3 + n) % count
            img = ("sign" if t % 2 else "road") if n == 1 else ""
            lines.append(f'<question ticket="{t}" number="{n}" ok="{ok}" img="{img}">')
            lines.append(f"<content{sfx}>{content.format(t=t, n=n)}</content{sfx}>")
            lines.append(f"<help{sfx}>{help_text.format(t=t, n=n, o=ok + 1)}</help{sfx}>")
            answers = "".join(f"<answer{sfx}>{option.format(o=o + 1)}</answer{sfx}>" for o in range(count))
            lines.append(f"<answers{sfx}>{answers}</answers{sfx}></question>")
    lines.append("</questions>")
    with open(os.path.join(out, name), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")
