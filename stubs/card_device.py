#!/usr/bin/env python3
"""Stand-in for the K720 card device, for K720_Serial's tests and example.

Opens a pseudo-terminal, links PATH to its terminal side and answers the device's frame protocol
at address 00: a command frame gets ACK (or NAK), then ENQ fetches the reply. It keeps S50, S70
and Ultralight card memory while it runs. Usage: card_device.py PATH [--uid HEX]
"""
import argparse
import os
import pty
import select
import signal
import sys
import tty

STX, ETX, ENQ, ACK, NAK = 0x02, 0x03, 0x05, 0x06, 0x15
ADDRESS = b"00"
VERSION = b"K720 stand-in V1.0"
QUERY_STATE = bytes([0x30, 0x31, 0x32])
SENSOR_STATE = bytes([0x30, 0x31, 0x32, 0x33])
ATR = bytes([0x3B, 0x02, 0x14, 0x50])


def xor(data):
    value = 0
    for b in data:
        value ^= b
    return value


def frame(payload):
    head = bytes([STX]) + ADDRESS + len(payload).to_bytes(2, "big") + payload + bytes([ETX])
    return head + bytes([xor(head)])


class Device:
    def __init__(self, uid):
        self.uid = uid
        self.cards = {ord(";"): bytearray(256 * 16), ord("<"): bytearray(256 * 16),
                      ord("="): bytearray(16 * 16)}

    def value_step(self, memory, block, amount, sign):
        data = memory[block * 16:block * 16 + 16]
        value, inverse, copy = data[0:4], data[4:8], data[8:12]
        if value != copy or any(a ^ b != 0xFF for a, b in zip(value, inverse)):
            return False
        new = (int.from_bytes(value, "little") + sign * int.from_bytes(amount, "little")) & 0xFFFFFFFF
        new = new.to_bytes(4, "little")
        memory[block * 16:block * 16 + 12] = new + bytes(b ^ 0xFF for b in new) + new
        return True

    def card(self, c1, c2, args):
        memory = self.cards[c1]
        op = c2 - ord("0")
        if c1 == ord("="):   # Ultralight: detect, ID, read, write, halt
            op = {0: 0, 1: 1, 2: 3, 3: 4, 4: 8}.get(op, -1)
        ok = bytes([ord("P"), c1, c2])
        if op in (0, 2, 8):
            return ok
        if op == 1:
            return ok + self.uid
        block = args[0] if args else 0
        if op == 3:
            return ok + bytes(memory[block * 16:block * 16 + 16])
        if op in (4, 5):
            memory[block * 16:block * 16 + 16] = args[1:17]
            return ok
        if op in (6, 7):
            if self.value_step(memory, block, args[1:5], 1 if op == 6 else -1):
                return ok
            return bytes([ord("N"), c1, c2, 73 if op == 6 else 74])
        return bytes([ord("N"), c1, c2, 0])

    def reply(self, payload):
        c1, c2 = (payload + b"\0\0")[:2]
        args = payload[2:]
        if (c1, c2) == (ord("R"), ord("S")):
            return None
        if (c1, c2) == (ord("G"), ord("V")):
            return b"PGV" + VERSION
        if (c1, c2) == (ord("R"), ord("F")):
            return b"SF" + QUERY_STATE
        if (c1, c2) == (ord("A"), ord("P")):
            return b"SF" + SENSOR_STATE
        if c1 in self.cards:
            return self.card(c1, c2, args)
        if (c1, c2) == (ord("G"), ord("0")):
            return b"PG0" + ATR
        if (c1, c2) == (ord("G"), ord("3")):
            return b"PG3" + args[0:1] + args[3:] + b"\x90\x00"
        return bytes([ord("N"), c1, c2, 0])


def serve(master, device):
    buffer = bytearray()
    pending = None
    while True:
        select.select([master], [], [])
        buffer += os.read(master, 4096)
        while buffer:
            if buffer[0] == ENQ:
                if len(buffer) < 3:
                    break
                if bytes(buffer[1:3]) == ADDRESS and pending is not None:
                    os.write(master, frame(pending))
                del buffer[:3]
            elif buffer[0] == STX:
                if len(buffer) < 5:
                    break
                length = int.from_bytes(buffer[3:5], "big")
                if len(buffer) < length + 7:
                    break
                whole, address = bytes(buffer[:length + 7]), bytes(buffer[1:3])
                del buffer[:length + 7]
                if address != ADDRESS:
                    continue
                if whole[-2] != ETX or xor(whole[:-1]) != whole[-1]:
                    os.write(master, bytes([NAK]) + address)
                    continue
                os.write(master, bytes([ACK]) + address)
                pending = device.reply(whole[5:5 + length])
            else:
                del buffer[:1]


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the K720 card device.")
    parser.add_argument("path")
    parser.add_argument("--uid", default="A1B2C3D4", help="card UID, in hex")
    options = parser.parse_args()
    master, slave = pty.openpty()
    tty.setraw(slave)
    if os.path.lexists(options.path):
        os.remove(options.path)
    os.symlink(os.ttyname(slave), options.path)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print("ready", options.path, flush=True)
    try:
        serve(master, Device(bytes.fromhex(options.uid)))
    except KeyboardInterrupt:
        pass
    finally:
        os.remove(options.path)


if __name__ == "__main__":
    main()
