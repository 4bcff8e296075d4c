#!/usr/bin/env python3
"""Stand-in for the app's web service, whose real server is gone (Python 3 standard library only).

It answers, as an HTTP proxy would, the requests that the app sends to Constant.WEB_URL
(GET .../webservice/<method>/<arg>/...) with {"error":0,"result":...}, each answer computed from
data.json and the request, and serves every image URL it names as a generated plain PNG of one
colour per URL. Ratings and views are counted in memory while it runs.

Usage: python3 server.py [port]   (port 0 picks a free one; the port is printed on the first line)
"""
import calendar
import datetime
import hashlib
import json
import math
import os
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote_plus, urlsplit

HOST = "http://tourapp.tourism.example"
API_PATH = "/index.php/webservice/"
DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")))
PLACES = {p["id"]: p for p in DATA["places"]}
EVENTS = {e["id"]: e for e in DATA["events"]}
FACILITIES = {f["id"]: f for f in DATA["facilities"]}
CATEGORIES = {c["id"]: c["name"] for c in DATA["categories"]}
DESTINATIONS = {d["id"]: d for d in DATA["destinations"]}
device_ratings = {}  # place id -> {device id: stars}
views = {p["id"]: p["views"] for p in DATA["places"]}
lock = threading.Lock()
NONE_FOUND = [{"key": "none"}]


class BadRequest(Exception):
    pass


def image(name):
    return HOST + "/images/" + name + ".png"


def image_list(prefix, count, key):
    return [{key: image("%s_%d" % (prefix, n))} for n in range(1, count + 1)]


def number(text, kind=float):
    try:
        return kind(text)
    except ValueError:
        raise BadRequest(text)


def distance_km(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371.0 * 2 * math.asin(math.sqrt(a))


def within(items, lat, lng, km):
    """Items inside the radius with their distance, nearest first."""
    lat, lng, km = number(lat), number(lng), number(km)
    found = [(distance_km(lat, lng, i["latitude"], i["longitude"]), i) for i in items]
    return sorted([f for f in found if f[0] <= km], key=lambda f: f[0])


def average_rating(place):
    stars = place["ratings"] + list(device_ratings.get(place["id"], {}).values())
    return sum(stars) / len(stars) if stars else 0.0


def listed(item, kind):
    """{id, name, thumb?} as the grids read it."""
    entry = {"id": item["id"], "name": item["name"]}
    if item.get("thumb", True):
        entry["thumb"] = image("%s_%d_thumb" % (kind, item["id"]))
    return entry


def media(kind, item):
    """The header, gallery and video keys shared by the detail answers."""
    prefix = "%s_%d" % (kind, item["id"])
    videos = item["videos"]
    return {
        "thumb": [{"image": image(prefix + "_thumb")}] if item.get("thumb", True) else [],
        "images": image_list(prefix + "_image", item["images"], "image"),
        "videos_thumb": image_list(prefix + "_video", videos, "video_thumb"),
        "videos_title": [{"video_title": "%s video %d" % (item.get("name", item.get("title")), n)} for n in range(1, videos + 1)],
        "videos": [{"video": "http://www.youtube.example/watch?v=%s_%d" % (prefix, n)} for n in range(1, videos + 1)],
    }


def next_date(event, today):
    date = datetime.date(today.year, event["month"], event["day"])
    return date if date >= today else datetime.date(today.year + 1, event["month"], event["day"])


def five_months_after(today):
    month = today.month + 5
    year = today.year + (month - 1) // 12
    month = (month - 1) % 12 + 1
    return datetime.date(year, month, min(today.day, calendar.monthrange(year, month)[1]))


def find(table, key):
    item = table.get(number(key, int))
    if item is None:
        raise BadRequest(key)
    return item


def answer(method, args):
    if method == "keralaAtaGlance":
        return DATA["facts"]
    if method == "getTips":
        return DATA["tips"]
    if method == "getGlanceImages":
        return [{"imagename": image(name)} for name in DATA["glance"]]
    if method == "getPlacesCategory":
        return [{"id": c["id"], "name": c["name"], "image": image("category_%d" % c["id"])} for c in DATA["categories"]]
    if method == "getPlacesCategories":
        category = number(args[0], int)
        if category not in CATEGORIES:
            raise BadRequest(args[0])
        return [listed(p, "place") for p in DATA["places"] if p["category"] == category] or NONE_FOUND
    if method == "getPlaceDetails":
        place = find(PLACES, args[0])
        with lock:
            views[place["id"]] += 1
            rating = average_rating(place)
        details = {k: str(place[k]) for k in ("id", "name", "description", "timing", "season", "fee", "notes", "latitude", "longitude")}
        details["rating"] = "%.1f" % rating
        details.update(media("place", place))
        return [details]
    if method == "getPlacesByType":
        kind = number(args[0], int)
        if kind not in (1, 2):
            raise BadRequest(args[0])
        with lock:
            key = (lambda p: average_rating(p)) if kind == 1 else (lambda p: views[p["id"]])
            ordered = sorted(DATA["places"], key=key, reverse=True)
        return [listed(p, "place") for p in ordered]
    if method == "getEvents":
        today = datetime.date.today()
        last = five_months_after(today)
        coming = sorted((next_date(e, today), e) for e in DATA["events"] if next_date(e, today) <= last)
        return [dict({"id": e["id"], "title": e["title"]}, images=image("event_%d_thumb" % e["id"])) for d, e in coming] or NONE_FOUND
    if method == "getEventDetail":
        event = find(EVENTS, args[0])
        details = {k: str(event[k]) for k in ("id", "title", "description", "duration", "fee", "venue", "notes")}
        details.update(media("event", event))
        return [details]
    if method == "getEmergencyService":
        nearby = within(DATA["emergency_services"], *args[:3])
        kinds = []
        for kind in DATA["emergency_kinds"]:
            services = [{"id": s["id"], "name": s["name"], "distance": "%.3f" % d, "address": s["address"],
                         "email": s["email"], "phone": s["phone"]} for d, s in nearby if s["kind"] == kind["id"]]
            if services:
                kinds.append({"id": kind["id"], "name": kind["name"], "thumb": image("emergency_%d" % kind["id"]), "services": services})
        return kinds or NONE_FOUND
    if method == "getFacilities":
        present = {f["kind"] for d, f in within(DATA["facilities"], *args[:3])}
        return [{"id": k["id"], "name": k["name"], "thumb": image("facility_kind_%d" % k["id"])}
                for k in DATA["facility_kinds"] if k["id"] in present] or NONE_FOUND
    if method == "getFacilitiesById":
        kind = number(args[0], int)
        return [listed(f, "facility") for d, f in within(DATA["facilities"], *args[1:4]) if f["kind"] == kind]
    if method == "getFacilityDetail":
        facility = find(FACILITIES, args[0])
        details = {k: str(facility[k]) for k in ("id", "name", "timing", "fee", "address", "notes")}
        details.update(media("facility", facility))
        return [details]
    if method == "search":
        words = args[0].lower().strip()
        if not words:
            raise BadRequest("empty search")
        found = [{"id": p["id"], "name": p["name"], "type": "place"} for p in DATA["places"]
                 if words in p["name"].lower() or words in p["description"].lower()]
        found += [{"id": e["id"], "name": e["title"], "type": "events"} for e in DATA["events"]
                  if words in e["title"].lower() or words in e["description"].lower()]
        return found or NONE_FOUND
    if method == "setRating":
        place = find(PLACES, args[0])
        stars = number(args[1], int)
        if not 1 <= stars <= 5:
            raise BadRequest(args[1])
        with lock:
            device_ratings.setdefault(place["id"], {})[args[2]] = stars
            return [{"id": str(place["id"]), "rating": "%.1f" % average_rating(place)}]
    if method == "getNearestPlaces":
        return [{"id": p["id"], "name": p["name"], "distance": "%.5f" % d} for d, p in within(DATA["places"], *args[:3])] or NONE_FOUND
    if method == "getUpdates":
        updates = [(p["updated"], {"id": p["id"], "name": p["name"], "description": p["description"], "type": "place"}) for p in DATA["places"]]
        updates += [(e["updated"], {"id": e["id"], "name": e["title"], "description": e["description"], "type": "event"}) for e in DATA["events"]]
        return [u for d, u in sorted(updates, key=lambda u: u[0], reverse=True)]
    if method == "getDestination":
        return {"destination": DATA["destinations"], "interest": sorted(DATA["categories"], key=lambda c: c["id"])}
    if method == "getPlannerPlaces":
        return [{"id": p["id"], "name": p["name"], "category": CATEGORIES[p["category"]], "categoryid": p["category"]} for p in DATA["places"]]
    if method == "getPlannerPlaceDetails":
        place = find(PLACES, args[0])
        details = {"id": place["id"], "name": place["name"], "description": place["description"]}
        if place.get("thumb", True):
            details["image"] = image("place_%d_thumb" % place["id"])
        return [details]
    if method == "getTours":
        try:
            plan = json.loads(args[0])
            arrival, departure, stops = plan["arrival"][0], plan["departure"][0], plan["place"]
            if number(arrival["id"], int) not in DESTINATIONS or number(departure["id"], int) not in DESTINATIONS or not stops:
                raise BadRequest("unknown destination")
            for stop in stops:
                find(PLACES, stop["id"])
                if number(stop["days"], int) + number(stop["hours"], int) <= 0:
                    raise BadRequest("no stay")
        except (ValueError, KeyError, IndexError, TypeError):
            raise BadRequest("bad plan")
        tour = hashlib.sha1(args[0].encode("utf-8")).hexdigest()[:12]
        return [{name: image("tour_%s_%s" % (tour, name)) for name in ("table1", "map1", "table2", "map2")}]
    raise BadRequest(method)


def placeholder_png(path):
    """A 320x200 PNG of one colour, taken from the path so that each image differs."""
    digest = hashlib.md5(path.encode("utf-8")).digest()
    width, height = 320, 200
    row = b"\x00" + bytes(digest[:3]) * width
    raw = zlib.compress(row * height)

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body) & 0xFFFFFFFF)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", raw) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        path = urlsplit(self.path).path
        if path.startswith("/index.php/webservice/"):
            parts = [unquote_plus(p) for p in path[len(API_PATH):].split("/")]
            try:
                body = {"error": 0, "result": answer(parts[0], parts[1:])}
            except (BadRequest, IndexError):
                body = {"error": 1, "result": []}
            self.send(200, "application/json", json.dumps(body).encode("utf-8"))
        elif path.startswith("/images/"):
            self.send(200, "image/png", placeholder_png(path))
        else:
            self.send(404, "text/plain", b"not found")

    def send(self, status, kind, body):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()
