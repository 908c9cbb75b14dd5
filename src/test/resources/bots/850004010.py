# Grammar of the X12 850, version 004010 (test data)
from bots.botsconfig import *
from .records004010 import recorddefs

syntax = {
    'version': '00401',
    }

structure = [
{ID: 'ST', MIN: 1, MAX: 1, LEVEL: [
    {ID: 'BEG', MIN: 1, MAX: 1},
    {ID: 'REF', MIN: 0, MAX: 99999},
    {ID: 'N1', MIN: 0, MAX: 200, LEVEL: [
        {ID: 'N3', MIN: 0, MAX: 2},
        ]},
    {ID: 'SE', MIN: 1, MAX: 1},
    ]}
]
